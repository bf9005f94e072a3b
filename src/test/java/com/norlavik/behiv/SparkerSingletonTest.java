/*
 * Unit checks of three SparkerSingleton helpers: the private blob URL, the notification vibration
 * and the card reset.
 */
package com.norlavik.behiv;

import android.content.Context;
import android.os.Vibrator;

import com.quickblox.core.server.LocalServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SparkerSingletonTest extends AppTest {

    @Test
    public void privateURLsCarryTheSessionToken() {
        signUp("me@behiv.test");
        // The URL ends with the token from LocalServer, so signUp runs first to give the test a
        // session.
        assertEquals("https://api.sparker.example/blobs/ab12/download?token=" + LocalServer.token,
                SparkerSingleton.getInstance().getPrivateURLForID("ab12"));
    }

    @Test
    public void playNotificationVibratesHalfASecond() {
        // Read back through Robolectric's Vibrator shadow: still vibrating right after the call,
        // for 500 ms.
        SparkerSingleton.getInstance().playNotification();
        Vibrator vibrator = (Vibrator) MyApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void resetCardsClearsTheDeckThePageAndTheLoadedIds() {
        SparkerSingleton singleton = SparkerSingleton.getInstance();
        // A null card, one loaded id and page 2 give each of the three fields a value that
        // resetCards must clear.
        singleton.cardProfiles.add(null);
        singleton.loadedIDs.add(3);
        singleton.loadingUsersPage = 2;

        singleton.resetCards();

        assertTrue(singleton.cardProfiles.isEmpty());
        assertTrue(singleton.loadedIDs.isEmpty());
        assertEquals(0, singleton.loadingUsersPage);
    }
}
