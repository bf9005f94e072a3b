/*
 * Tests the video call screens. Each test logs Ann in with Bob's profile stored at the same place.
 * Calls are started from the match dialog, delivered to MainActivity as an incoming session, or
 * opened directly. The tests check the labels and panels shown, what timeouts and hang-ups do, the
 * video renderers, muting, and the order of permission requests. Timed behaviour is driven by
 * idleFor, which advances the looper clock.
 */
package com.norlavik.behiv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageButton;

import com.quickblox.core.server.LocalServer;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientVideoTracksCallbacks;
import com.quickblox.videochat.webrtc.view.QBRTCVideoTrack;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallTest extends AppTest {

    /**
     * Bob's user id, set by loginAsAnnWithBobNearby.
     */
    private int bob;
    private QBRTCSession session;

    private void loginAsAnnWithBobNearby() {
        int ann = signUp("ann@behiv.test");
        // Ann (gender 0, interested in 1) and Bob (gender 1, interested in 0) match each other's
        // interest, share age 30 and share a location.
        profile(ann, "Ann", 0, 1, 30, 51.5, 0.12);
        bob = candidate("Bob", 1, 0, 30, 51.5, 0.12);
        login("ann@behiv.test");
    }

    private CallFragment incomingCallFromBob() {
        loginAsAnnWithBobNearby();
        // Bob is the caller and Ann's logged-in user id the only opponent, as an incoming call to
        // Ann would look.
        session = new QBRTCSession(bob, Arrays.asList(SparkerSingleton.getInstance().currentUserProfile.userID));
        // Passed straight to the activity's session callback; idle then lets the caller lookup
        // finish and the call screen open.
        activity.onReceiveNewSession(session);
        idle();
        return (CallFragment) shown();
    }

    @Test
    public void anUnansweredCallFromTheMatchScreenClosesAndPops() {
        loginAsAnnWithBobNearby();
        // Calls the singleton's listener directly, which presentSwipeScreen set to the
        // SwipeFragment.
        SparkerSingleton.getInstance().listener.showMatchScreen(bob);
        idle();
        // The positive button is Video Call, which opens an outgoing call screen.
        tagged("match_dialog").getView().findViewById(R.id.positive_button).performClick();
        idle();

        View call = shown().getView();
        assertEquals("Calling Bob...", text(call, R.id.call_label));
        assertEquals(View.VISIBLE, call.findViewById(R.id.outgoing_hud).getVisibility());
        // The first event LocalServer recorded is the call notice, addressed to Bob alone.
        assertEquals("Ann wants to video chat", LocalServer.events.get(0).getMessage());
        assertEquals(Arrays.asList(bob), LocalServer.events.get(0).getUserIds());

        // After 61 seconds with no answer the toast reports it; two more seconds later the call
        // screen has popped back to the swipe deck.
        idleFor(61);
        assertEquals("Bob Didn't Respond", ShadowToast.getTextOfLatestToast());
        idleFor(2);
        assertTrue(shown() instanceof SwipeFragment);
    }

    @Test
    public void acceptingAnIncomingCallConnectsRendersAndMutes() {
        CallFragment call = incomingCallFromBob();
        // The activity kept the session it received, which the call screen uses.
        assertSame(session, activity.currentCall);
        assertEquals("Bob Calling...", text(call.getView(), R.id.call_label));
        assertEquals(View.VISIBLE, call.getView().findViewById(R.id.incoming_hud).getVisibility());
        final QBRTCVideoTrack[] tracks = new QBRTCVideoTrack[2];
        // The track listener is added before accepting so that both tracks are captured when they
        // arrive.
        session.addVideoTrackCallbacksListener(new QBRTCClientVideoTracksCallbacks() {
            @Override
            public void onLocalVideoTrackReceive(QBRTCSession session, QBRTCVideoTrack videoTrack) {
                tracks[0] = videoTrack;
            }

            @Override
            public void onRemoteVideoTrackReceive(QBRTCSession session, QBRTCVideoTrack videoTrack, Integer userID) {
                tracks[1] = videoTrack;
            }
        });

        click(R.id.accept_button);
        // The progress HUD shows while connecting; one second later it is gone and the in-call
        // panel is visible.
        assertTrue(call.progressHUD.isShowing());
        idleFor(1);

        assertFalse(call.progressHUD.isShowing());
        assertEquals(View.VISIBLE, call.getView().findViewById(R.id.call_hud).getVisibility());
        // Each track's renderer must call back into the matching view of the call screen.
        assertSame(call.localVideoView, tracks[0].getRenderer().callbacks);
        assertSame(call.remoteVideoView, tracks[1].getRenderer().callbacks);

        click(R.id.toggle_audio_button);
        assertFalse(session.getMediaStreamManager().getLocalAudioTrack().enabled());
        ImageButton toggle = (ImageButton) call.getView().findViewById(R.id.toggle_audio_button);
        // When muted, the toggle shows the icon_microphone drawable; a second click turns the
        // audio track on again.
        assertEquals(R.drawable.icon_microphone, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        click(R.id.toggle_audio_button);
        assertTrue(session.getMediaStreamManager().getLocalAudioTrack().enabled());

        activity.onBackPressed();
        // Accepting after Back has left the screen must leave the remote track with no renderer,
        // so no video is drawn to views that are gone.
        session.acceptCall(null);
        idleFor(1);
        assertNull(tracks[1].getRenderer());
    }

    @Test
    public void hangingUpAClosedCallLeavesOnceAndPutsTheAudioBack() {
        loginAsAnnWithBobNearby();
        activity.showCallScreen(new UserProfile(stored(bob)), false);
        // The 61 seconds run out the call before hangup is clicked, so hangup meets a call that is
        // already closed.
        idleFor(61);
        click(R.id.hangup_button);
        idleFor(2);
        assertTrue(shown() instanceof SwipeFragment);
        // Leaving must also return the audio manager to MODE_NORMAL.
        assertEquals(AudioManager.MODE_NORMAL, activity.getSystemService(AudioManager.class).getMode());
    }

    @Test
    public void missingPermissionsAreAskedForOneAtATime() {
        incomingCallFromBob();
        // The expected order of requests; each one is asserted before it is granted.
        for (String permission : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}) {
            assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(activity.getApplication()).grantPermissions(permission);
            Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
            // Calls the activity's own dispatch with request code 0. This runs
            // MainActivity.onRequestPermissionsResult, which passes the result to the visible call
            // screen, and that screen then asks for the next permission.
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                    ClassParameter.from(int.class, 0), ClassParameter.from(Intent.class, result));
        }
    }
}
