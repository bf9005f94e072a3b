/*
 * Hosts every screen as a fragment swapped into R.id.layout. It starts on EmailLoginFragment,
 * moves to SwipeFragment through presentSwipeScreen, and returns to a fresh login screen through
 * logout. Incoming video sessions arrive through the QBRTCClient listener registered in onCreate.
 * Each session is kept in currentCall, its caller's profile is looked up, and then the call screen
 * opens. Permission results and billing activity results are routed on to the visible fragments
 * and to bp, and isDestroyed stops late network replies from opening screens after teardown.
 */
package com.norlavik.behiv;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.quickblox.auth.QBAuth;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.ArrayList;
import java.util.Map;

/**
 * The single activity: fragments take turns in R.id.layout above the ad banner. It receives
 * incoming calls while no CallFragment is showing, and owns the billing processor.
 */
public class MainActivity extends FragmentActivity implements QBRTCClientSessionCallbacks, BillingProcessor.IBillingHandler {

    /**
     * Read by fragments, for example SwipeFragment checks subscriptions through it, so it must be
     * set before any of them run; onCreate does that first.
     */
    public BillingProcessor bp;
    /**
     * The last session received; the call screen opened for an incoming call works with this
     * session.
     */
    public QBRTCSession currentCall;
    public boolean mShowingCamera = false;
    /**
     * Set in onDestroy and checked by asynchronous callbacks before they touch fragments.
     */
    public boolean isDestroyed = false;
    public SwipeFragment swipeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Passing this as the handler routes purchase and billing-error events to the
        // IBillingHandler methods below.
        bp = new BillingProcessor(this, getString(R.string.billing_licence_key), this);

        // Registering this activity is what makes the client call onReceiveNewSession for incoming
        // calls.
        QBRTCClient.getInstance(this).addSessionCallbacksListener(this);

        // Replaced without addToBackStack, so the login screen is the root and Back from it leaves
        // the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout, new EmailLoginFragment()).commit();
    }

    public void presentSwipeScreen() {
        swipeFragment = new SwipeFragment();
        // The listener is set before the roster and location start, so singleton calls such as
        // showMatchScreen reach this new fragment.
        SparkerSingleton.getInstance().listener = swipeFragment;

        getSupportFragmentManager().beginTransaction().replace(R.id.layout, swipeFragment).commit();

        SparkerSingleton.getInstance().rosterSetup();
        SparkerSingleton.getInstance().startUpdatingLocation();
    }

    public void logout() {
        // The singleton is cleared first, so screens rebuilt during the transaction below see no
        // logged-in profile.
        SparkerSingleton.getInstance().loggedOut();

        // Delete session
        QBAuth.deleteSession().performAsync(null);

        // Logout of chat service.
        try {
            // A failing chat logout is only logged, so the screens are still reset to login.
            QBChatService.getInstance().logout();
        }
        catch (Exception e) {
            Log.d("SparkerDebug", "Error logging out of chatservice");
        }

        // Pops every back-stack entry, including an open profile editor or call screen, so Back
        // cannot return to a logged-in screen.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout, new EmailLoginFragment()).commit();
    }

    /**
     * Opens the call screen on the back stack; an incoming call answers currentCall.
     */
    public void showCallScreen(UserProfile opponent, boolean incoming) {
        CallFragment fragment = new CallFragment();
        fragment.opponent = opponent;
        fragment.incoming = incoming;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout, fragment);
        // Kept on the back stack so that popping the call screen shows the previous screen again,
        // for example the SwipeFragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onReceiveNewSession(QBRTCSession session) {
        Log.d("SparkerDebug", "Did Receive new session");
        // Stored before the profile lookup, so currentCall is set even when no profile is found
        // and no call screen opens.
        currentCall = session;

        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        // Profiles are custom objects of class "profile" keyed by user_id; only the first match is
        // used.
        requestBuilder.eq("user_id", session.getCallerID());

        QBCustomObjects.getObjects("profile", requestBuilder).performAsync(new QBEntityCallback<ArrayList<QBCustomObject>>() {
            @Override
            public void onSuccess(ArrayList<QBCustomObject> qbCustomObjects, Bundle bundle) {
                // An empty result or an already destroyed activity drops the call silently.
                if (qbCustomObjects.size() > 0 && !isDestroyed) {
                    showCallScreen(new UserProfile(qbCustomObjects.get(0)), true);
                }
            }

            @Override
            public void onError(QBResponseException e) {
                Log.d("SparkerDebug", "Error loading caller profile");
            }
        });
    }

    /**
     * This activity ignores this and the session events that follow; it only opens the call
     * screen.
     */
    @Override
    public void onUserNoActions(QBRTCSession qbrtcSession, Integer integer) {
    }

    @Override
    public void onSessionStartClose(QBRTCSession qbrtcSession) {
    }

    @Override
    public void onUserNotAnswer(QBRTCSession qbrtcSession, Integer integer) {
    }

    @Override
    public void onCallRejectByUser(QBRTCSession qbrtcSession, Integer integer, Map<String, String> map) {
    }

    @Override
    public void onCallAcceptByUser(QBRTCSession qbrtcSession, Integer integer, Map<String, String> map) {
    }

    @Override
    public void onReceiveHangUpFromUser(QBRTCSession qbrtcSession, Integer integer, Map<String, String> map) {
    }

    @Override
    public void onSessionClosed(QBRTCSession qbrtcSession) {
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d("SparkerDebug", "Purchased " + productId);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.d("SparkerDebug", "Billing error " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor consumes results from its own purchase flow and returns true for
        // them; any other result goes to the normal handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The fragments ask for permissions through the activity, so the results are handed on to
     * the one on screen, which asks for the next missing permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every visible fragment gets the result, so a fragment hidden on the back stack is not
        // asked to request more permissions.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The support manager's fragment list can hold null entries, which are skipped.
            if (fragment != null && fragment.isVisible()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Set before the billing processor is released, so a reply arriving during teardown
        // already sees the activity as gone.
        isDestroyed = true;
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }
}
