/*
 * Covers the email screens: registering, logging in, the wrong-password and password-reminder
 * messages, and logout. Each test creates accounts on LocalServer through signUp, starts or logs
 * into the activity, and presses buttons by id. Alert text is read from dialog fragments found by
 * tag. Outcomes are checked in the shown fragment, SparkerSingleton's in-memory state, the saved
 * preferences, and LocalServer or QBChatService state.
 */
package com.norlavik.behiv;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.server.LocalServer;
import com.quickblox.users.model.QBUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class EmailLoginTest extends AppTest {

    /**
     * Fills the form on whatever fragment is shown and submits it, so the caller must already be
     * on the register screen.
     */
    private void register(String email, String password) {
        View view = shown().getView();
        ((TextView) view.findViewById(R.id.registerEmail)).setText(email);
        ((TextView) view.findViewById(R.id.registerPassword)).setText(password);
        click(R.id.registerButton);
    }

    /**
     * Message text of the dialog fragment with this tag. The error tag also carries success text,
     * as the reminder test shows.
     */
    private String alertMessage(String tag) {
        return text(tagged(tag).getView(), R.id.message_text_view);
    }

    @Test
    public void registeringCreatesTheAccountAndReturnsToLogin() {
        start();
        // On the login screen this id opens the register fragment; inside register() the same id
        // submits the form.
        click(R.id.registerButton);
        assertTrue(shown() instanceof EmailRegisterFragment);

        register("new@behiv.test", PASSWORD);

        assertTrue(shown() instanceof EmailLoginFragment);
        assertEquals("Your account has been created, please log in.", alertMessage("email_register_dialog"));
        // The server had no users before, so the first user found is the new account.
        QBUser user = LocalServer.users.values().iterator().next();
        assertEquals("new@behiv.test", user.getEmail());
    }

    @Test
    public void registerShowsTheServerErrorAndBackPops() {
        signUp("taken@behiv.test");
        start();
        click(R.id.registerButton);

        register("taken@behiv.test", PASSWORD);
        // Each server rejection keeps the register screen and shows the server's own text; the
        // user count stays at 1, the taken account.
        assertEquals("email has already been taken", alertMessage("email_register_error_dialog"));
        register("short@behiv.test", "short");
        assertEquals("password is too short (minimum is 8 characters)", alertMessage("email_register_error_dialog"));
        assertEquals(1, LocalServer.users.size());

        // Back pops the register fragment, returning to login.
        click(R.id.back_button);
        assertTrue(shown() instanceof EmailLoginFragment);
    }

    @Test
    public void loginStoresCredentialsCreatesTheProfileAndPresentsTheDeck() {
        int me = signUp("me@behiv.test");

        login("me@behiv.test");

        // Login saves the email and password in the SparkerSettings preferences, opened here with
        // mode 0.
        SharedPreferences settings = activity.getSharedPreferences("SparkerSettings", 0);
        assertEquals("me@behiv.test", settings.getString("email", null));
        assertEquals(PASSWORD, settings.getString("password", null));
        // No profile was stored before login, so a server profile with this user id was created by
        // logging in.
        assertEquals(me, (int) stored(me).getUserId());
        assertEquals(me, SparkerSingleton.getInstance().currentUserProfile.userID);
        // The ad banner is visible after login; MainActivityTest checks that it is gone before.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(shown() instanceof SwipeFragment);
        // The swipe fragment is also registered as the singleton's listener and kept in the
        // activity's swipeFragment field.
        assertSame(shown(), SparkerSingleton.getInstance().listener);
        assertSame(shown(), activity.swipeFragment);
        // Chat is logged in as the same user id.
        assertEquals(me, (int) QBChatService.getInstance().getUser().getId());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndHidesTheProgress() {
        signUp("me@behiv.test");
        start();
        View view = shown().getView();
        ((TextView) view.findViewById(R.id.loginEmail)).setText("me@behiv.test");
        ((TextView) view.findViewById(R.id.loginPassword)).setText("wrong-password");
        click(R.id.loginButton);

        assertEquals("Unauthorized", alertMessage("email_register_error_dialog"));
        // The first dialog shown during the login attempt is no longer showing once the error
        // appears.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertTrue(shown() instanceof EmailLoginFragment);
        // A failed login leaves no current profile.
        assertNull(SparkerSingleton.getInstance().currentUserProfile);
    }

    @Test
    public void forgottenPasswordNeedsTheEmailThenSendsAReminder() {
        signUp("me@behiv.test");
        start();

        // With the email field empty, the only result is a prompt asking for the address.
        click(R.id.forgottenPasswordButton);
        assertEquals("Please enter your email address to get a password reminder.", alertMessage("email_register_error_dialog"));

        ((TextView) shown().getView().findViewById(R.id.loginEmail)).setText("me@behiv.test");
        click(R.id.forgottenPasswordButton);
        assertEquals("A password reminder has been sent to your registered email address.", alertMessage("email_register_error_dialog"));
    }

    @Test
    public void logoutClearsTheStateAndShowsLogin() {
        signUp("me@behiv.test");
        // The candidate makes sure the deck is non-empty, so clearing it on logout can be
        // observed.
        candidate("Ada", 1, 0, 25, 51.5072, 0.1275);
        login("me@behiv.test");
        // An arbitrary pending id shows that logout empties pendingUsers too.
        SparkerSingleton.getInstance().pendingUsers.add(99);
        assertFalse(SparkerSingleton.getInstance().cardProfiles.isEmpty());

        // logout is called on the activity directly, and idle runs the work it posts.
        activity.logout();
        idle();

        assertTrue(shown() instanceof EmailLoginFragment);
        assertNull(SparkerSingleton.getInstance().currentUserProfile);
        assertTrue(SparkerSingleton.getInstance().cardProfiles.isEmpty());
        assertTrue(SparkerSingleton.getInstance().pendingUsers.isEmpty());
        // Logout also drops the server session user and the chat user.
        assertNull(LocalServer.sessionUser);
        assertNull(QBChatService.getInstance().getUser());
    }
}
