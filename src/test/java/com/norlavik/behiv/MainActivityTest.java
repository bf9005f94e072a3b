/*
 * Checks the first screen: a plain start shows email login with the ad banner gone until a login
 * shows it.
 */
package com.norlavik.behiv;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnTheLoginScreenWithTheBannerHidden() {
        start();

        assertTrue(shown() instanceof EmailLoginFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }
}
