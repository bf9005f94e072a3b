/*
 * Base class for the Robolectric tests. Before each test it resets LocalServer and puts
 * SparkerSingleton back to a logged-out state with no listener. The helpers start MainActivity,
 * drain or advance the main looper, and run QuickBlox requests to completion. They also create
 * users and profile objects directly in LocalServer and find or click views in the fragment now
 * shown. Asynchronous work here completes only when the looper is idled, so helpers that trigger
 * work call idle themselves.
 */
package com.norlavik.behiv;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: an empty QuickBlox stand-in and singleton, the app started as it starts, and
 * users and profiles stored in the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The one password used both by signUp and by login, so every test user can log in through the
     * form.
     */
    static final String PASSWORD = "password1";
    MainActivity activity;

    @Before
    public void emptyServer() {
        LocalServer.reset();
        // The singleton outlives each test, so its listener, login state and timer are cleared
        // here; a screen from an earlier test then receives no calls.
        SparkerSingleton singleton = SparkerSingleton.getInstance();
        singleton.listener = null;
        singleton.loggedOut();
        singleton.invalidateLoadMoreUsersTimer();
    }

    MainActivity start() {
        // setup runs the activity through create, start and resume, and idle then commits the
        // login fragment.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs every task already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        // Moves the looper clock forward, so delayed tasks due within that many seconds run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static <T> T perform(Performer<T> request) {
        final List<T> results = new ArrayList<>();
        final String[] error = {null};
        request.performAsync(new QBEntityCallback<T>() {
            @Override
            public void onSuccess(T result, Bundle params) {
                results.add(result);
            }

            @Override
            public void onError(QBResponseException e) {
                // Only the message is kept; the assertion below fails the test with it when the
                // request failed.
                error[0] = e.getMessage();
            }
        });
        idle();
        assertNull(error[0]);
        // The callback must have run once the looper went idle; if it did not, get(0) fails.
        return results.get(0);
    }

    /** Signs a new user up and in; returns the id. */
    static int signUp(String email) {
        QBUser user = new QBUser();
        user.setEmail(email);
        user.setPassword(PASSWORD);
        perform(QBUsers.signUp(user));
        // Signing in after signing up returns the stored user, whose id is returned.
        return perform(QBUsers.signInByEmail(email, PASSWORD)).getId();
    }

    static QBCustomObject profile(int userId, String name, int gender, int interestedIn, int age, double latitude, double longitude) {
        QBCustomObject profile = new QBCustomObject();
        profile.setClassName("profile");
        // The object id follows the user id, so user 7 gets "profile7".
        profile.setCustomObjectId("profile" + userId);
        profile.setUserId(userId);
        profile.putString("name", name);
        profile.putInteger("gender", gender);
        profile.putInteger("interested_in", interestedIn);
        profile.putInteger("age", age);
        // Location is stored longitude first: latitude 51.5 and longitude 0.12 become [0.12,
        // 51.5].
        profile.putArray("location", Arrays.asList(longitude, latitude));
        // Added straight to LocalServer.objects without a request, so no session is needed.
        LocalServer.objects.add(profile);
        return profile;
    }

    /** The profile of a user who never logs in; returns the id. */
    static int candidate(String name, int gender, int interestedIn, int age, double latitude, double longitude) {
        // nextId gives a fresh id with a profile but no QBUser, so this user cannot log in.
        return profile(LocalServer.nextId(), name, gender, interestedIn, age, latitude, longitude).getUserId();
    }

    static QBCustomObject stored(int userId) {
        for (QBCustomObject object : LocalServer.objects) {
            // Returns the first object with that user id, or null when none is stored.
            if (object.getUserId() == userId) {
                return object;
            }
        }
        return null;
    }

    void login(String email) {
        // Starts the activity only if the test has not, so the login form is what shown returns.
        if (activity == null) {
            start();
        }
        View view = shown().getView();
        ((TextView) view.findViewById(R.id.loginEmail)).setText(email);
        ((TextView) view.findViewById(R.id.loginPassword)).setText(PASSWORD);
        // Clicking Login sends the request; idle lets it finish and the next screen commit.
        view.findViewById(R.id.loginButton).performClick();
        idle();
    }

    Fragment shown() {
        // Whatever fragment now fills the activity's R.id.layout container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout);
    }

    Fragment tagged(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    void click(int id) {
        // The id is looked up in the shown fragment, so a view in a dialog needs tagged instead.
        shown().getView().findViewById(id).performClick();
        idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
