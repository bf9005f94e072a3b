package com.norlavik.behiv;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnTheLoginScreenWithTheBannerHidden() {
        start();

        assertTrue(shown() instanceof EmailLoginFragment);
        View view = shown().getView();
        for (int id : new int[]{R.id.loginEmail, R.id.loginPassword, R.id.loginButton, R.id.registerButton, R.id.forgottenPasswordButton}) {
            assertNotNull(view.findViewById(id));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }
}
