/*
 * Tests the swipe deck in two halves. The screen tests log in and press nope, like and rewind. The
 * query tests give SparkerSingleton a hand-built current profile, call loadUsers, and read the
 * deck as names. Candidates are placed at London or Bergen so distance rules decide who appears.
 * AppConfig's like limit and rewind flag are static, so any test that changes them has them
 * restored after it.
 */
package com.norlavik.behiv;

import android.preference.PreferenceManager;
import android.view.View;

import com.quickblox.chat.QBRoster;
import com.quickblox.core.server.LocalServer;
import com.quickblox.customobjects.model.QBCustomObject;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SwipeTest extends AppTest {

    /**
     * Bergen is far enough from London that Bergen candidates drop out of a London search in these
     * tests.
     */
    static final double LONDON_LAT = 51.5072, LONDON_LON = 0.1275, BERGEN_LAT = 60.39, BERGEN_LON = 5.32;

    @After
    public void restoreConfig() {
        // Puts the static AppConfig values back to what the other tests expect.
        AppConfig.likeLimit = 20;
        AppConfig.rewindIsPremium = true;
    }

    /**
     * Names of the loaded cards, top card first; MatchTest uses it too.
     */
    static List<String> deck() {
        List<String> names = new ArrayList<>();
        for (UserProfile profile : SparkerSingleton.getInstance().cardProfiles) {
            names.add(profile.name);
        }
        return names;
    }

    private int me, bea;

    /** A user with no profile of its own (gender 0, likes 1, aged 18, in London) and a deck of Bea and Cat. */
    private void loginToBeaAndCat() {
        // Login happens before the candidates exist, so the deck comes from the explicit loadUsers
        // call afterwards.
        me = signUp("me@behiv.test");
        login("me@behiv.test");
        bea = candidate("Bea", 1, 0, 25, LONDON_LAT, LONDON_LON);
        // Cat is interested in 2, which the gender test shows admits either gender, so she matches
        // too.
        candidate("Cat", 1, 2, 40, LONDON_LAT, LONDON_LON);
        SparkerSingleton.getInstance().loadUsers();
        idle();
    }

    /**
     * Name-and-age text of the top card on the shown fragment.
     */
    private String topCard() {
        return text(shown().getView(), R.id.card_name);
    }

    @Test
    public void deckShowsPendingRequestersFirstThenNearbyMatches() throws Exception {
        me = signUp("me@behiv.test");
        candidate("Bea", 1, 0, 25, LONDON_LAT, LONDON_LON);
        candidate("Dee", 1, 0, 25, BERGEN_LAT, BERGEN_LON);
        int hal = candidate("Hal", 1, 0, 30, BERGEN_LAT, BERGEN_LON);
        new QBRoster(hal, null).createEntry(me, null);

        login("me@behiv.test");

        // Hal is near Bergen but comes first because of his pending request; Dee, also near Bergen
        // without one, is left out.
        assertEquals(Arrays.asList("Hal", "Bea"), deck());
        assertEquals("Hal, 30", topCard());
    }

    @Test
    public void nopeRecordsTheSwipeAndShowsTheNextCard() {
        loginToBeaAndCat();

        click(R.id.nope_button);

        assertEquals(Arrays.asList("Cat"), deck());
        assertEquals("Cat, 40", topCard());
        // liked counts swipes of either kind, so a nope alone raises it to 1.
        assertEquals(1, SparkerSingleton.getInstance().currentUserProfile.liked);
        // The skipped id is saved as a string in the server profile's swiped array.
        assertEquals(Arrays.asList("" + bea), stored(me).getArray("swiped"));
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.rewind_button).getVisibility());
    }

    @Test
    public void rewindPutsTheLastCardBackOnTop() {
        // Rewind is made free so the button works without the upsell.
        AppConfig.rewindIsPremium = false;
        loginToBeaAndCat();
        click(R.id.nope_button);

        click(R.id.rewind_button);

        assertEquals(Arrays.asList("Bea", "Cat"), deck());
        assertEquals("Bea, 25", topCard());
        // After one rewind the button is hidden again.
        assertEquals(View.GONE, shown().getView().findViewById(R.id.rewind_button).getVisibility());
    }

    @Test
    public void reachingTheLikeLimitShowsTheUpsellInsteadOfSwiping() {
        // With a limit of 1, the nope uses up the allowance, so the like that follows is blocked
        // and the deck keeps Cat.
        AppConfig.likeLimit = 1;
        loginToBeaAndCat();
        click(R.id.nope_button);

        click(R.id.like_button);
        assertTrue(tagged("upgrade_dialog") instanceof UpgradeDialogFragment);
        assertEquals(Arrays.asList("Cat"), deck());

        ((UpgradeDialogFragment) tagged("upgrade_dialog")).dismiss();
        idle();
        // Rewind is still premium here, so it also opens the upsell and leaves the deck unchanged.
        click(R.id.rewind_button);
        assertTrue(tagged("upgrade_dialog") instanceof UpgradeDialogFragment);
        assertEquals(Arrays.asList("Cat"), deck());
    }

    // The nearby query's rules, run through SparkerSingleton without the screen

    private UserProfile user;

    /**
     * Builds a profile for a fresh id at London, aged 30, and removes it from the server objects
     * so it never shows up as its own candidate.
     */
    private List<String> load(int gender, int interestedIn) {
        QBCustomObject object = profile(LocalServer.nextId(), "Me", gender, interestedIn, 30, LONDON_LAT, LONDON_LON);
        LocalServer.objects.remove(object);
        user = new UserProfile(object);
        return reload();
    }

    /**
     * Resetting cards first makes every call start from the first page, so settings changed
     * between calls take effect.
     */
    private List<String> reload() {
        SparkerSingleton.getInstance().currentUserProfile = user;
        SparkerSingleton.getInstance().resetCards();
        SparkerSingleton.getInstance().loadUsers();
        idle();
        return deck();
    }

    @Test
    public void distanceIsFromTheDeviceOrTheActiveSavedLocation() {
        // Bea is 0.4 degrees of latitude north of London, about 44 km, and is still found; Dee in
        // Bergen is not.
        candidate("Bea", 1, 0, 25, LONDON_LAT + 0.4, LONDON_LON);
        candidate("Dee", 1, 0, 25, BERGEN_LAT, BERGEN_LON);
        assertEquals(Arrays.asList("Bea"), load(0, 1));

        PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit()
                .putString("locations", "[{\"name\":\"Oslo\",\"latitude\":59.91,\"longitude\":10.75},{\"name\":\"Bergen\",\"latitude\":60.39,\"longitude\":5.32}]").commit();
        // activeLocation 2 selects Bergen, the second saved entry, so distance is measured from
        // there and only Dee is found.
        MyApplication.getAppContext().getSharedPreferences("SparkerSettings", 0).edit().putInt("activeLocation", 2).commit();
        assertEquals(Arrays.asList("Dee"), reload());

        // Index 3 has no saved entry, and the 40 km limit is under Bea's roughly 44 km from
        // London, so nothing is found.
        MyApplication.getAppContext().getSharedPreferences("SparkerSettings", 0).edit().putInt("activeLocation", 3).putInt("maxDistance", 40).commit();
        assertEquals(Arrays.asList(), reload());
    }

    @Test
    public void genderMustMatchBothWays() {
        // Each candidate is gender 1 or 0 with an interest of 0, 1 or 2, so the three loads below
        // pick different subsets.
        candidate("Bea", 1, 0, 25, LONDON_LAT, LONDON_LON);
        candidate("Cat", 1, 2, 25, LONDON_LAT, LONDON_LON);
        candidate("Eve", 0, 0, 25, LONDON_LAT, LONDON_LON);
        candidate("Fay", 1, 1, 25, LONDON_LAT, LONDON_LON);

        // User 0 wanting 1 gets gender-1 candidates wanting 0 or 2. Wanting 2 also admits Eve (0
        // wanting 0). User 1 wanting 2 gets Cat and Fay, whose interest covers gender 1.
        assertEquals(Arrays.asList("Bea", "Cat"), load(0, 1));
        assertEquals(Arrays.asList("Bea", "Cat", "Eve"), load(0, 2));
        assertEquals(Arrays.asList("Cat", "Fay"), load(1, 2));
    }

    @Test
    public void ageStaysWithinMinAgeAndMaxAgeBelowSixty() {
        candidate("Gil", 1, 0, 17, LONDON_LAT, LONDON_LON);
        candidate("Bea", 1, 0, 25, LONDON_LAT, LONDON_LON);
        candidate("Old", 1, 0, 70, LONDON_LAT, LONDON_LON);
        // Defaults drop the 17-year-old and keep the 70-year-old; minAge 16 with maxAge 59 brings
        // Gil in and leaves Old out.
        assertEquals(Arrays.asList("Bea", "Old"), load(0, 1));

        MyApplication.getAppContext().getSharedPreferences("SparkerSettings", 0).edit().putInt("minAge", 16).putInt("maxAge", 59).commit();
        assertEquals(Arrays.asList("Gil", "Bea"), reload());
    }

    @Test
    public void pagesOfAHundredSkipSwipedPendingAndLoadedUsers() {
        // Creates the user whose swipes are set below; this first deck is discarded.
        load(0, 1);
        List<Integer> swiped = new ArrayList<>();
        // 101 London candidates plus Pending and Last make 103 others, of which the first 100 are
        // marked swiped.
        for (int i = 0; i < 101; i++) {
            swiped.add(candidate("User" + i, 1, 0, 25, LONDON_LAT, LONDON_LON));
        }
        int pending = candidate("Pending", 1, 0, 25, BERGEN_LAT, BERGEN_LON);
        candidate("Last", 1, 0, 25, LONDON_LAT, LONDON_LON);
        for (int userID : swiped.subList(0, 100)) {
            user.addToSwiped("" + userID);
        }
        SparkerSingleton.getInstance().pendingUsers.add(pending);

        // Pending leads despite being in Bergen. Only User100 and Last are left unswiped, and
        // loadingUsersPage shows that two pages were fetched to reach them.
        assertEquals(Arrays.asList("Pending", "User100", "Last"), reload());
        assertEquals(2, SparkerSingleton.getInstance().loadingUsersPage);

        // With swipes cleared, two loadUsers calls are made before idling.
        user.swiped.clear();
        SparkerSingleton.getInstance().resetCards();
        SparkerSingleton.getInstance().loadUsers();
        SparkerSingleton.getInstance().loadUsers();
        idle();
        // The 102 London users plus Pending make exactly 103, so no card was added twice.
        assertEquals(103, deck().size());
    }
}
