/*
 * Exercises mutual liking through chat rosters held by LocalServer. A like adds the liker to the
 * other user's roster with type none, the other side sees that as a pending request, and
 * confirming turns both entries into both and shows a match dialog. Tests act as each user by
 * logging out and in, or write roster entries with QBRoster on behalf of a user who is not on
 * screen. The last test covers blocking through the server's privacy lists.
 */
package com.norlavik.behiv;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRoster;
import com.quickblox.chat.model.QBPrivacyListItem;
import com.quickblox.core.server.LocalServer;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MatchTest extends AppTest {

    /**
     * Ids returned by signUp, set by annAndBob.
     */
    private int ann, bob;

    /** Ann (gender 0, likes 1) and Bob (gender 1, likes 0), both in London. */
    private void annAndBob() {
        ann = signUp("ann@behiv.test");
        bob = signUp("bob@behiv.test");
        profile(ann, "Ann", 0, 1, 30, 51.5, 0.12);
        profile(bob, "Bob", 1, 0, 30, 51.5, 0.12);
    }

    /**
     * Message of the match dialog; tagged() is called on the match_dialog tag, so this needs that
     * dialog to have been shown.
     */
    private String matchMessage() {
        return text(tagged("match_dialog").getView(), R.id.message_text_view);
    }

    @Test
    public void aLikeReachesTheOtherUsersPendingAndLeadsTheirDeck() {
        annAndBob();
        // Cat has Ann's gender and interest, so Bob is the only card in Ann's deck and Cat shows
        // up for Bob instead.
        candidate("Cat", 0, 1, 30, 51.5, 0.12);
        login("ann@behiv.test");
        click(R.id.like_button);
        // After a one-sided like, Bob's roster holds Ann with type none.
        assertEquals(RosterPacket.ItemType.none, LocalServer.roster(bob).get(ann));
        // Bob was Ann's only card, so her deck is empty after the like.
        assertTrue(SwipeTest.deck().isEmpty());

        activity.logout();
        idle();
        login("bob@behiv.test");

        // At Bob's login Ann's request is pending and her card is placed ahead of Cat.
        assertEquals(Arrays.asList(ann), SparkerSingleton.getInstance().pendingUsers);
        assertEquals(Arrays.asList("Ann", "Cat"), SwipeTest.deck());
    }

    @Test
    public void likingBackConfirmsPushesAndShowsTheMatch() throws Exception {
        annAndBob();
        // Ann's like is written straight to the roster, so Bob logs in with it pending.
        new QBRoster(ann, null).createEntry(bob, null);
        login("bob@behiv.test");

        click(R.id.like_button);

        // Liking back makes both roster entries type both.
        assertEquals(RosterPacket.ItemType.both, LocalServer.roster(ann).get(bob));
        assertEquals(RosterPacket.ItemType.both, LocalServer.roster(bob).get(ann));
        // The push goes to Ann alone, the one who liked first, and her id leaves Bob's pending
        // list.
        QBEvent push = LocalServer.events.get(0);
        assertEquals("You have a new match!", push.getMessage());
        assertEquals(Arrays.asList(ann), push.getUserIds());
        assertTrue(SparkerSingleton.getInstance().pendingUsers.isEmpty());
        assertEquals("You and Ann like each other.", matchMessage());
    }

    @Test
    public void theOtherSidesConfirmationMatchesThroughTheRosterListener() throws Exception {
        annAndBob();
        login("ann@behiv.test");
        click(R.id.like_button);

        // Bob confirms outside the app, and the app running as Ann records the match from that
        // roster change.
        new QBRoster(bob, null).confirmSubscription(ann);
        idle();

        // Matched ids are kept as strings, both in memory and on the server.
        assertEquals(Arrays.asList("" + bob), SparkerSingleton.getInstance().currentUserProfile.matched);
        assertEquals(Arrays.asList("" + bob), stored(ann).getArray("matched"));
        assertEquals("You and Bob like each other.", matchMessage());
    }

    @Test
    public void requestsWhileOnlineJoinPendingOrConfirmWhenAlreadyFollowing() throws Exception {
        annAndBob();
        // Cat is near Bergen, far from Ann, yet her request still joins pending while Ann is
        // online.
        int cat = candidate("Cat", 1, 0, 30, 60.39, 5.32);
        login("ann@behiv.test");

        new QBRoster(cat, null).createEntry(ann, null);
        idle();
        assertEquals(Arrays.asList(cat), SparkerSingleton.getInstance().pendingUsers);

        // Ann likes Bob first, so Bob's later request finds her already following and is confirmed
        // straight away.
        click(R.id.like_button);
        new QBRoster(bob, null).createEntry(ann, null);
        idle();
        assertEquals(RosterPacket.ItemType.both, LocalServer.roster(bob).get(ann));
        assertEquals("You and Bob like each other.", matchMessage());
    }

    @Test
    public void aSwipedRequesterIsRejectedAtLogin() throws Exception {
        annAndBob();
        // Ann's profile already lists Bob as swiped before his request arrives.
        stored(ann).putArray("swiped", Arrays.asList("" + bob));
        new QBRoster(bob, null).createEntry(ann, null);

        login("ann@behiv.test");

        // Rejecting removes the entries from both rosters, not just the pending id.
        assertFalse(LocalServer.roster(ann).containsKey(bob));
        assertFalse(LocalServer.roster(bob).containsKey(ann));
        assertTrue(SparkerSingleton.getInstance().pendingUsers.isEmpty());
    }

    @Test
    public void aLikeBeforeChatLoginRetriesOnceTheRosterIsThere() {
        annAndBob();
        // The profile is set by hand and the like sent before chat login, so no roster exists yet.
        SparkerSingleton.getInstance().currentUserProfile = new UserProfile(stored(ann).copy());
        SparkerSingleton.getInstance().addToContactList(bob);

        QBUser user = new QBUser();
        user.setId(ann);
        user.setPassword(PASSWORD);
        QBChatService.getInstance().login(user, null);
        idle();
        // Right after chat login the entry is still missing; only after idleFor(5) has the delayed
        // retry written it.
        assertNull(LocalServer.roster(bob).get(ann));
        idleFor(5);

        assertEquals(RosterPacket.ItemType.none, LocalServer.roster(bob).get(ann));
    }

    /** What the server holds for the user: the default list, with the blocked ids in order. */
    private static void assertBlocks(int user, int... ids) {
        // Each item must be a mutual block by user id, and the count must equal ids.length, so any
        // extra block fails the check.
        assertEquals("public", LocalServer.defaultPrivacyLists.get(user));
        List<QBPrivacyListItem> items = LocalServer.privacyLists.get(user).get("public").getItems();
        assertEquals(ids.length, items.size());
        for (int i = 0; i < ids.length; i++) {
            assertTrue(items.get(i).isMutualBlock());
            assertEquals(QBPrivacyListItem.Type.USER_ID, items.get(i).getType());
            assertEquals("" + ids[i], items.get(i).getValueForType());
        }
    }

    @Test
    public void blockingSendsTheDefaultPublicListWhichTheNextLoginLoadsAndExtends() {
        annAndBob();
        login("ann@behiv.test");
        SparkerSingleton.getInstance().blockUser(7);
        assertBlocks(ann, 7);

        activity.logout();
        idle();
        // Clearing the default-list record shows that the next login sets public as default again.
        LocalServer.defaultPrivacyLists.clear();
        login("ann@behiv.test");
        assertEquals("public", LocalServer.defaultPrivacyLists.get(ann));
        SparkerSingleton.getInstance().blockUser(bob);
        // The new block is appended to the list loaded at login, keeping 7 first.
        assertBlocks(ann, 7, bob);

        activity.logout();
        idle();
        login("bob@behiv.test");
        SparkerSingleton.getInstance().blockUser(ann);
        // Bob's list is separate from Ann's and holds only his own block.
        assertBlocks(bob, ann);
    }
}
