/*
 * Keeps one shared copy of the signed-in profile, a deck of other users' profiles, the IDs already
 * put on the deck and the users whose contact requests await an answer. loadUsers starts a chain:
 * it fetches the profiles of pending requesters, then pages through nearby profiles filtered by
 * saved settings, then falls back to a 15-second retry timer when results run out or fail. Swipes
 * take the top card, record it in the profile's swiped list and upload the profile. Likes and
 * matches go through a chat roster with mutual subscriptions, and results reach the screen through
 * the SwipeFragment listener.
 */
package com.norlavik.behiv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.quickblox.auth.session.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPrivacyListsManager;
import com.quickblox.chat.QBRoster;
import com.quickblox.chat.listeners.QBRosterListener;
import com.quickblox.chat.listeners.QBSubscriptionListener;
import com.quickblox.chat.model.QBPresence;
import com.quickblox.chat.model.QBPrivacyList;
import com.quickblox.chat.model.QBPrivacyListItem;
import com.quickblox.chat.model.QBRosterEntry;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.roster.packet.RosterPacket;

public class SparkerSingleton {

    public static int items_per_page = 60;
    public static int currentPage = 0;
    public static int totalObjects = 0;

    private static SparkerSingleton instance = null;

    public QBSession session;
    public Location currentLocation;

    public UserProfile currentUserProfile;

    /**
     * Deck in display order; index 0 is the visible card, and removeProfile and
     * restorePreviousProfile work on that end.
     */
    public ArrayList<UserProfile> cardProfiles = new ArrayList<UserProfile>();
    /**
     * IDs of users who asked to subscribe and have had no answer yet. Roster entries with no
     * subscription and incoming subscription requests fill it; confirming or rejecting empties it.
     */
    public ArrayList<Integer> pendingUsers = new ArrayList<Integer>();
    /**
     * Every ID added to the deck since the last resetCards, so a profile returned by both queries
     * or by overlapping pages is queued once.
     */
    public ArrayList<Integer> loadedIDs = new ArrayList<Integer>();

    /**
     * Deck screen that receives adapter refreshes, match screens and error dialogs; it may be
     * null, and each use checks for that.
     */
    public SwipeFragment listener;

    /**
     * Creates the instance on first call; every caller then shares the lists above.
     */
    public static SparkerSingleton getInstance() {
        if (instance == null) {
            instance = new SparkerSingleton();
        }
        return instance;
    }

    /**
     * Only starts a user load; no location updates are requested here.
     */
    public void startUpdatingLocation() {
        loadUsers();
    }

    public static Boolean loading = false;

    /**
     * Needs a profile with a location; otherwise it only logs and schedules nothing. A pending
     * retry is cancelled first so the timer does not start a second load on top of this one.
     */
    public void loadUsers() {
        if (currentUserProfile == null || currentUserProfile.location == null) {
            Log.d("SparkerDebug", "Can't load users, current location is null!");
        }
        else {
            invalidateLoadMoreUsersTimer();
            loadPendingUsers();
        }
    }

    private void loadPendingUsers() {
        // With no pending requesters the pending query is skipped and nearby users load at once.
        if (pendingUsers.size() == 0) {
            Log.d("SparkerDebug", "No pending profiles");
            loadNearbyUsers();
            return;
        }
        Log.d("SparkerDebug", "Loading pending user profiles");
        // Requesters the user already swiped are declined and dropped before pendingUsers becomes
        // a query filter; swiped holds IDs as strings, hence the parsing.
        for(String userID : currentUserProfile.swiped)
        {
            if (pendingUsers.contains(Integer.parseInt(userID))) {
                rejectContactRequest(Integer.parseInt(userID));
                pendingUsers.remove((Integer)(Integer.parseInt(userID)));
            }
        }

        // Asks for the remaining requesters' profiles, not the user's own, whose interested_in is
        // 2 or the user's gender; e.g. gender 1 gives the list "2,1".
        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        requestBuilder.ne("user_id", currentUserProfile.userID);
        requestBuilder.in("user_id", TextUtils.join(",", pendingUsers));
        requestBuilder.in("interested_in", String.format("2,%d", currentUserProfile.gender));

        // The other users' match, swipe and like lists are not downloaded.
        requestBuilder.outputExclude(Arrays.asList("matched", "swiped", "liked", "likeLimitLifted"));
        // An interestedIn of 2 adds no gender filter; any other value must equal the profile's
        // gender.
        if (currentUserProfile.interestedIn != 2) {
            requestBuilder.eq("gender", currentUserProfile.interestedIn);
        }

        QBCustomObjects.getObjects("profile", requestBuilder).performAsync(new QBEntityCallback<ArrayList<QBCustomObject>>() {
            @Override
            public void onSuccess(ArrayList<QBCustomObject> objects, Bundle params) {
                Log.d("SparkerDebug", "Got pending profiles");
                params.getInt("skip");
                params.getInt("limit");
                for (QBCustomObject userDbContent : objects) {
                    // Requesters already on the deck are not added again.
                    if (!loadedIDs.contains(userDbContent.getUserId())) {
                        cardProfiles.add(new UserProfile(userDbContent));
                        loadedIDs.add(userDbContent.getUserId());
                    }
                }
                // Under 100 cards the deck is topped up with nearby users; the refresh below runs
                // without waiting for that query.
                if (cardProfiles.size() < 100) {
                    loadNearbyUsers();
                }
                // Any exception from the refresh, such as a null adapter, is ignored.
                try {
                    if (listener != null) { listener.adapter.notifyDataSetChanged(); }
                }
                catch (Exception e) {
                }
            }

            @Override
            public void onError(QBResponseException errors) {
                Log.d("SparkerDebug", "Error loading pending profiles");
                // A failed pending query still moves on, so the deck keeps filling.
                loadNearbyUsers();
            }
        });
    }

    public int loadingUsersPage = 0;

    private void loadNearbyUsers() {
        Log.d("SparkerDebug", "Loading nearby users");
        // Without a profile the load is retried by the timer 15 seconds later.
        if (currentUserProfile == null) {
            setupLoadMoreUsersTimer();
            return;
        }

        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences("SparkerSettings", Context.MODE_PRIVATE);

        QBRequestGetBuilder nearbyRequestBuilder = new QBRequestGetBuilder();
        nearbyRequestBuilder.ne("user_id", currentUserProfile.userID);
        // The distance setting is scaled by 1000 for the query, e.g. the default 50 becomes 50000.
        int maxDistance = settings.getInt("maxDistance", 50);

        int activeLocation = settings.getInt("activeLocation", 0);
        TinyDB tinydb = new TinyDB(MyApplication.getAppContext());
        ArrayList<UserLocation> locations = (ArrayList) tinydb.getListObject("locations", UserLocation.class);

        // activeLocation counts saved locations from 1, e.g. 2 uses locations.get(1); 0 or a
        // number past the end uses the profile's own location. Coordinates go longitude first.
        if (activeLocation != 0 && activeLocation <= locations.size()) {
            nearbyRequestBuilder.near("location", new Double[]{locations.get(activeLocation - 1).longitude, locations.get(activeLocation - 1).latitude}, maxDistance * 1000);
        } else {
            nearbyRequestBuilder.near("location", new Double[]{currentUserProfile.location.getLongitude(), currentUserProfile.location.getLatitude()}, maxDistance * 1000);
        }

        nearbyRequestBuilder.in("interested_in", String.format("2,%d", currentUserProfile.gender));
        if (currentUserProfile.interestedIn != 2) {
            nearbyRequestBuilder.eq("gender", currentUserProfile.interestedIn);
        }

        // The minimum age always applies; the maximum only when below 60, so 60 means no upper
        // limit.
        nearbyRequestBuilder.gte("age", settings.getInt("minAge", 18));
        int max = settings.getInt("maxAge", 60);
        if (max < 60) {
            nearbyRequestBuilder.lte("age", max);
        }

        nearbyRequestBuilder.outputExclude(Arrays.asList("matched", "swiped", "liked", "likeLimitLifted"));

        nearbyRequestBuilder.setLimit(100);
        // The skip is page × 100, e.g. page 2 skips 200. The page moves on as the query is sent,
        // so loads that overlap ask for different pages. loadingUsersPage goes back to 0 when the
        // retry timer is set or the cards are reset.
        nearbyRequestBuilder.setSkip(loadingUsersPage++ * 100);

        QBCustomObjects.getObjects("profile", nearbyRequestBuilder).performAsync(new QBEntityCallback<ArrayList<QBCustomObject>>() {
            @Override
            public void onSuccess(ArrayList<QBCustomObject> objects, Bundle params) {
                Log.d("SparkerDebug", "Successfully loaded nearby users");
                for (QBCustomObject userDbContent : objects) {
                    // Skips IDs the user swiped, pending requesters (loaded by the other query)
                    // and IDs already queued. The profile check covers a logout between sending
                    // the query and its answer.
                    if (getInstance().currentUserProfile != null &&
                            !getInstance().currentUserProfile.swiped.contains("" + userDbContent.getUserId()) &&
                            !pendingUsers.contains(userDbContent.getUserId()) &&
                            !loadedIDs.contains(userDbContent.getUserId())) {
                        cardProfiles.add(new UserProfile(userDbContent));
                        loadedIDs.add(userDbContent.getUserId());
                    }
                }
                // With fewer than 3 cards, paging goes on while pages still return rows, e.g. a
                // full page of already swiped users fetches the next page; an empty page means
                // results ran out, so the timer takes over.
                if (cardProfiles.size() < 3) {
                    if (objects.size() > 0) {
                        loadNearbyUsers();
                    } else {
                        setupLoadMoreUsersTimer();
                    }
                }
                if (listener != null) {
                    try {
                        listener.adapter.notifyDataSetChanged();
                    }
                    catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(QBResponseException errors) {
                Log.d("SparkerDebug", "Error loading nearby users");
                // A failed query ends the chain until the timer fires.
                setupLoadMoreUsersTimer();
            }
        });
    }

    /**
     * Created with no looper argument, so it posts to the looper of the thread that first calls
     * getInstance.
     */
    private Handler findMoreUsersHandler = new Handler();
    /**
     * Paging restarts at page 0 and loadUsers runs 15 seconds later. Several calls queue several
     * runs until loadUsers cancels them.
     */
    public void setupLoadMoreUsersTimer() {
        Log.d("SparkerDebug", "Setup load more users timer");
        loadingUsersPage = 0;
        findMoreUsersHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUsers();
            }
        }, 15000);
    }

    public void invalidateLoadMoreUsersTimer() {
        Log.d("SparkerDebug", "Load more users timer invalidated");
        // Passing null removes every callback and message posted to this handler.
        if (findMoreUsersHandler != null) {
            findMoreUsersHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Each call returns a new synchronized view over cardProfiles itself, so changes through it
     * change the deck directly.
     */
    public List<UserProfile> getCardProfiles() {
        return Collections.synchronizedList(cardProfiles);
    }

    private UserProfile previousProfile;
    /**
     * Handles a swipe on the top card: it optionally keeps the card for restorePreviousProfile,
     * counts it with increaseLiked, adds its ID to swiped and uploads the profile before removing
     * it. It needs a non-empty deck and a signed-in profile.
     */
    public void removeProfile(Boolean addToPrevious) {
        if (addToPrevious == true) {
            previousProfile = getCardProfiles().get(0);
        }
        getInstance().currentUserProfile.increaseLiked();
        getInstance().currentUserProfile.addToSwiped("" + getCardProfiles().get(0).userID);
        getInstance().uploadCurrentUserProfile();
        getCardProfiles().remove(0);
        // Loading starts once 3 or fewer cards are left, e.g. going from 4 to 3 triggers it.
        if (getCardProfiles().size() <= 3) {
            this.loadUsers();
        }
        if (listener != null) { listener.adapter.notifyDataSetChanged(); }
    }

    public void restorePreviousProfile() {
        // previousProfile holds only the card from the last removeProfile(true) and is null before
        // any such call.
        getCardProfiles().add(0, previousProfile);
    }

    /**
     * Rebuilds the blob link in its /download form with the same token; a null token becomes an
     * empty query value.
     */
    public String getPrivateURLForID(String blobUID) {
        String token = getTokenFromURLForUID(blobUID);
        if (token == null) {token = "";}

        return "https://api.sparker.example/blobs/" + blobUID + "/download?token=" + token;
    }

    private String getTokenFromURLForUID(String blobUID) {
        String token = QBFile.getPrivateUrlForUID(blobUID);
        // Strips this UID's prefix from the URL the library returns, leaving the token; a URL in
        // any other form comes back whole.
        token = token.replace("https://api.sparker.example/blobs/" + blobUID + "?token=", "");

        return token;
    }

    /**
     * Sends the profile object and ignores the result; without a profile nothing is sent.
     */
    public void uploadCurrentUserProfile() {
        if (getInstance().currentUserProfile == null) {
            return;
        }
        QBCustomObjects.updateObject(getInstance().currentUserProfile.object).performAsync(new QBEntityCallback<QBCustomObject>() {
            @Override
            public void onSuccess(QBCustomObject qbCustomObject, Bundle bundle) {

            }

            @Override
            public void onError(QBResponseException e) {

            }
        });
    }

    /**
     * The listener gets false on success and true on error, so the flag means failure. Without a
     * profile it is never called.
     */
    public void uploadCurrentUserProfile(final OnProfileUploadComplete listener) {
        if (getInstance().currentUserProfile == null) {
            return;
        }
        QBCustomObjects.updateObject(getInstance().currentUserProfile.object).performAsync(new QBEntityCallback<QBCustomObject>() {
            @Override
            public void onSuccess(QBCustomObject qbCustomObject, Bundle bundle) {
                listener.onProfileUploadComplete(false);
            }

            @Override
            public void onError(QBResponseException e) {
                listener.onProfileUploadComplete(true);
            }
        });
    }

    /**
     * Null until rosterSetup gets a roster, and again after logout; the roster methods below
     * schedule rosterSetup while it is null.
     */
    private QBRoster chatRoster;
    public QBPrivacyList blockList;
    /**
     * Asks for a mutual-subscription roster and retries every 5 seconds while none comes back. It
     * then files existing requests, listens for entry changes, and fetches and activates the
     * privacy list "public". Privacy failures are only printed, and blockList keeps its earlier
     * value.
     */
    public void rosterSetup() {
        chatRoster = QBChatService.getInstance().getRoster(QBRoster.SubscriptionMode.mutual, subscriptionListener);
        if (chatRoster == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rosterSetup();
                }
            }, 5000);
            return;
        }
        processRequests();
        chatRoster.addRosterListener(rosterListener);
        QBPrivacyListsManager privacyListsManager = QBChatService.getInstance().getPrivacyListsManager();
        try {
            blockList = privacyListsManager.getPrivacyList("public");
            privacyListsManager.setPrivacyListAsDefault("public");
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a mutual block of the user to the "public" list and sends that list to the server as
     * the default one.
     */
    public void blockUser(int userID) {
        // Without a fetched list, a new list named "public" is started.
        if (blockList == null) {
            blockList = new QBPrivacyList();
            blockList.setName("public");
        }

        List<QBPrivacyListItem> listItems;
        listItems = blockList.getItems();
        if (listItems == null) {
            listItems = new ArrayList<>();
        }

        QBPrivacyListItem item = new QBPrivacyListItem();
        item.setMutualBlock(true);
        item.setType(QBPrivacyListItem.Type.USER_ID);
        item.setValueForType(String.valueOf(userID));
        // The item joins blockList before sending, so it stays there even if the send fails;
        // failures are only printed.
        listItems.add(item);
        blockList.setItems(listItems);
        QBPrivacyListsManager privacyListsManager = QBChatService.getInstance().getPrivacyListsManager();
        try {
            privacyListsManager.setPrivacyList(blockList);
            privacyListsManager.setPrivacyListAsDefault("public");
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Roster entries with no subscription either way are treated as unanswered requests: swiped
     * users are declined, others are added once to pendingUsers.
     */
    private void processRequests() {
        // Without a profile it returns and nothing retries.
        if (getInstance().currentUserProfile == null) {
            return;
        }
        // rosterSetup calls this method again once it has a roster.
        if (chatRoster == null) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rosterSetup();
                }
            }, 5000);
            return;
        }

        for (QBRosterEntry entry : chatRoster.getEntries()) {
            if (entry.getType() == RosterPacket.ItemType.none) {
                if (getInstance().currentUserProfile.swiped.contains("" + entry.getUserId())) {
                    rejectContactRequest(entry.getUserId());
                }
                else {
                    if (!pendingUsers.contains(entry.getUserId())) {
                        pendingUsers.add(entry.getUserId());
                    }
                }
            }
        }
    }

    /**
     * Only entriesUpdated acts; the other callbacks are empty.
     */
    private QBRosterListener rosterListener = new QBRosterListener() {

        @Override
        public void entriesAdded(Collection<Integer> userIds) {
        }

        @Override
        public void entriesUpdated(Collection<Integer> userIds) {
            // Until a profile exists, the same IDs are retried every 2.5 seconds.
            if (getInstance().currentUserProfile == null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        entriesUpdated(userIds);
                    }
                }, 2500);
                return;
            }
            // An entry whose type becomes both, meaning each side subscribes to the other, is a
            // match: it is added to matched, uploaded and shown. IDs already in matched are
            // skipped, so later updates do not show it again.
            for (int userID : userIds) {
                if (getInstance().currentUserProfile.matched.contains("" + userID)) {
                    continue;
                }
                QBRosterEntry entry;
                entry = chatRoster.getEntry(userID);
                if (entry.getType() == RosterPacket.ItemType.both) {
                    getInstance().currentUserProfile.addToMatched("" + userID);
                    getInstance().uploadCurrentUserProfile();
                    if (listener != null) {listener.showMatchScreen(userID); }
                }
            }
        }

        @Override
        public void entriesDeleted(Collection<Integer> userIds) {
        }

        @Override
        public void presenceChanged(QBPresence presence) {

        }
    };

    /**
     * Declines the subscription and drops the ID from pending. Every failure, a null roster
     * included, is caught, and the ID then stays pending.
     */
    public void rejectContactRequest(int userID) {
        try {
            chatRoster.reject(userID);

            if (pendingUsers.contains(userID)) {
                pendingUsers.remove((Integer)(userID));
            }
        } catch (SmackException.NotConnectedException e) {

        } catch (Exception e) {
            Log.d("SparkerSingleton", "Error rejecting contact request");
        }
    }

    /**
     * Sends a like. With no roster it runs rosterSetup after 2 seconds and retries this like after
     * 5.
     */
    public void addToContactList(final int requestedUserID) {
        if (chatRoster == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rosterSetup();
                }
            }, 2000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addToContactList(requestedUserID);
                }
            }, 5000);
            return;
        }
        // Liking someone who is already pending answers their request, which makes the match at
        // once.
        if (pendingUsers.contains(requestedUserID)) {
            confirmContactRequest(requestedUserID);
        }
        else {
            // Someone already on the roster gets a new subscription request; anyone else is added
            // as an entry with no name. Every failure shows the same dialog.
            if (chatRoster.contains(requestedUserID)) {
                try {
                    chatRoster.subscribe(requestedUserID);
                } catch (SmackException.NotConnectedException e) {
                    showChatError("There was an error sending your like.");
                }
            }
            else {
                try {
                    chatRoster.createEntry(requestedUserID, null);
                } catch (XMPPException e) {
                    showChatError("There was an error sending your like.");
                } catch (SmackException.NotLoggedInException e) {
                    showChatError("There was an error sending your like.");
                } catch (SmackException.NotConnectedException e) {
                    showChatError("There was an error sending your like.");
                } catch (SmackException.NoResponseException e) {
                    showChatError("There was an error sending your like.");
                }
            }
        }
    }

    /**
     * On a request from a user this account already subscribes to (type to), the request is
     * confirmed as a match at once; otherwise the user is kept pending for the deck. With no
     * roster it runs rosterSetup after 1 second and handles the request again after 3.
     */
    QBSubscriptionListener subscriptionListener = new QBSubscriptionListener() {
        @Override
        public void subscriptionRequested(final int userId) {
            if (chatRoster == null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rosterSetup();
                    }
                }, 1000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        subscriptionRequested(userId);
                    }
                }, 3000);
                return;
            }

            QBRosterEntry entry = chatRoster.getEntry(userId);
            if (entry != null && entry.getType() == RosterPacket.ItemType.to) {
                confirmContactRequest(userId);
            }
            else if (!pendingUsers.contains(userId)) {
                pendingUsers.add(userId);
            }
        }
    };

    /**
     * Accepts a request. Only a pending ID triggers the push notification, but the match screen is
     * shown either way. A failure shows a dialog and leaves the ID pending.
     */
    public void confirmContactRequest(int userID) {
        try {
            chatRoster.confirmSubscription(userID);
            if (pendingUsers.contains(userID)) {
                sendMatchNotification(userID);
                pendingUsers.remove((Integer)(userID));
            }
            if (listener != null) {
                listener.showMatchScreen(userID);
            }
        } catch (SmackException.NotConnectedException e) {
            showChatError("There was an error making your match.");
        } catch (SmackException.NotLoggedInException e) {
            showChatError("There was an error making your match.");
        } catch (XMPPException e) {
            showChatError("There was an error making your match.");
        } catch (SmackException.NoResponseException e) {
            showChatError("There was an error making your match.");
        }
    }

    /**
     * Tells the user on the deck screen that a roster change did not reach chat.
     */
    private void showChatError(String error) {
        if (listener != null) {
            alertWithError(listener.getActivity(), error).show(listener.getFragmentManager(), "error_dialog");
        }
    }

    /**
     * Sends one push with a fixed text to that user; the outcome is ignored.
     */
    private void sendMatchNotification(int senderID) {
        StringifyArrayList<Integer> userIds = new StringifyArrayList<Integer>();

        userIds.add(senderID);

        QBEvent event = new QBEvent();
        event.setUserIds(userIds);

        event.setEnvironment(QBEnvironment.DEVELOPMENT);  // DEVELOPMENT / PRODUCTION
        event.setNotificationType(QBNotificationType.PUSH);

        event.setMessage("You have a new match!");

        QBPushNotifications.createEvent(event).performAsync(new QBEntityCallback<QBEvent>() {
            @Override
            public void onSuccess(QBEvent qbEvent, Bundle args) {

            }

            @Override
            public void onError(QBResponseException errors) {

            }
        });
    }


    /**
     * Clears the deck, paging and queued IDs, so the next load starts at page 0 and can bring back
     * cards shown before unless they were swiped.
     */
    public void resetCards() {
        cardProfiles.clear();
        loadingUsersPage = 0;
        loadedIDs.clear();
        if (listener != null) {
            if (listener.adapter != null) {
                listener.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Drops all per-user state; afterwards loads stop at the profile checks, and roster calls
     * schedule rosterSetup again.
     */
    public void loggedOut() {
        resetCards();
        pendingUsers.clear();
        currentUserProfile = null;
        chatRoster = null;
        blockList = null;
    }

    /**
     * Builds the dialog without showing it; the caller shows it. The Dismiss button has no
     * handler.
     */
    public AlertDialogFragment alertWithError(Activity activity, String error) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setCancelable(true);
        dialog.setTitle(activity.getString(R.string.alert_errortitle));
        dialog.setMessage(error);
        dialog.addNeutralButton("Dismiss", null);
        return dialog;
    }

    public void playNotification() {
        Vibrator v = (Vibrator) MyApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
// Vibrate for 500 milliseconds
        v.vibrate(500);
    }
}
