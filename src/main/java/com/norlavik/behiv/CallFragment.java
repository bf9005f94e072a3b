/*
 * Runs one QuickBlox WebRTC call with a single opponent, either answering the session MainActivity
 * holds or starting a new one. The caller sets opponent, incoming and audioOnly before the view is
 * created. onCreateView then prepares the sounds, audio routing, buttons and session, and picks
 * the incoming or outgoing panel. While the fragment is started it replaces MainActivity as the
 * client's session listener, and the session callbacks drive the tones, toasts, the progress HUD
 * and finally the return to the previous screen. A looping ringtone or calling tone is kept in
 * currentStreamID, so whichever event ends the ringing can stop it.
 */
package com.norlavik.behiv;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;
import com.quickblox.videochat.webrtc.AppRTCAudioManager;
import com.quickblox.videochat.webrtc.QBRTCAudioTrack;
import com.quickblox.videochat.webrtc.QBRTCCameraVideoCapturer;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientAudioTracksCallback;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientVideoTracksCallbacks;
import com.quickblox.videochat.webrtc.callbacks.QBRTCSessionConnectionCallbacks;
import com.quickblox.videochat.webrtc.callbacks.QBRTCSessionStateCallback;
import com.quickblox.videochat.webrtc.exception.QBRTCException;
import com.quickblox.videochat.webrtc.view.QBRTCSurfaceView;
import com.quickblox.videochat.webrtc.view.QBRTCVideoTrack;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoRenderer;

public class CallFragment extends Fragment implements QBRTCClientSessionCallbacks, QBRTCSessionStateCallback, QBRTCSessionConnectionCallbacks, QBRTCClientVideoTracksCallbacks, QBRTCClientAudioTracksCallback {

    KProgressHUD progressHUD;
    SoundPool sp;
    int busySoundID = 0;
    int callingSoundID = 0;
    int endSoundID = 0;
    int ringtoneSoundID = 0;
    /**
     * Stream of the looping ringtone or calling tone, or 0 when none is playing. Each place that
     * stops it resets it to 0, so a second stop is skipped.
     */
    int currentStreamID = 0;
    /**
     * Must be set before onCreateView. Its name fills the label and the toasts, its userID picks
     * the callee and the push target, and its first image, if any, fills the avatar.
     */
    public UserProfile opponent;
    /**
     * Chooses between answering MainActivity.currentCall and placing a new call. It is read only
     * in onCreateView.
     */
    public boolean incoming = false;
    /**
     * Routes audio to the earpiece instead of the speaker, and keeps the local and remote video
     * tracks out of their views.
     */
    public boolean audioOnly = false;
    de.hdodenhof.circleimageview.CircleImageView opponentImageView;
    /**
     * Set in onCreateView and cleared to null when the opponent hangs up. Each button handler
     * checks it for null before using it.
     */
    QBRTCSession session;
    QBRTCSurfaceView localVideoView, remoteVideoView;
    TextView callLabel;
    LinearLayout incomingHUD, outgoingHUD, callHUD;
    ImageButton hangupButton, hangupCallButton, rejectButton, acceptButton, toggleAudioButton, switchCameraButton;
    AppRTCAudioManager audioManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_call, container, false);

        // Permissions are requested without waiting for the answer; the rest of onCreateView
        // builds the call regardless of the result.
        requestPermissions();
        initSoundPool();

        audioManager = AppRTCAudioManager.create(getContext(), audioListener);
        audioManager.init();

        // Audio-only calls start on the earpiece, video calls on the speaker. Both the default
        // device and the current device are set, so routing begins on the chosen output.
        if (audioOnly) {
            audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
            audioManager.setAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
        }
        else {
            audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
            audioManager.setAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        }
        audioManager.setManageHeadsetByDefault(true);

        progressHUD = KProgressHUD.create(getContext());

        opponentImageView = (de.hdodenhof.circleimageview.CircleImageView) rootView.findViewById(R.id.opponent_image_view);
        // Only the first image is loaded, through a URL the singleton builds from its ID. With no
        // images, the view keeps what the layout gives it.
        if (opponent.images.size() > 0) {
            Picasso.with(getContext()).load(SparkerSingleton.getInstance().getPrivateURLForID(opponent.images.get(0))).placeholder(R.drawable.placeholder).into(opponentImageView);
        }

        callLabel = (TextView) rootView.findViewById(R.id.call_label);
        localVideoView = (QBRTCSurfaceView) rootView.findViewById(R.id.local_video_view);
        remoteVideoView = (QBRTCSurfaceView) rootView.findViewById(R.id.opponent_video_view);

        incomingHUD = (LinearLayout) rootView.findViewById(R.id.incoming_hud);
        outgoingHUD = (LinearLayout) rootView.findViewById(R.id.outgoing_hud);
        callHUD = (LinearLayout) rootView.findViewById(R.id.call_hud);

        hangupButton = (ImageButton) rootView.findViewById(R.id.hangup_button);
        hangupButton.setOnClickListener(didTapHangup);
        hangupCallButton = (ImageButton) rootView.findViewById(R.id.hangup_call_button);
        hangupCallButton.setOnClickListener(didTapHangup);

        rejectButton = (ImageButton) rootView.findViewById(R.id.reject_button);
        rejectButton.setOnClickListener(didTapHangup);

        acceptButton = (ImageButton) rootView.findViewById(R.id.accept_button);
        // Accepting moves straight to the in-call panel and opens the connecting HUD.
        // onConnectedToUser or one of the failure callbacks dismisses the HUD later.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session != null) {
                    session.acceptCall(null);
                    progressHUD.setLabel("Connecting...").show();

                    incomingHUD.setVisibility(View.GONE);
                    callHUD.setVisibility(View.VISIBLE);
                }
            }
        });

        toggleAudioButton = (ImageButton) rootView.findViewById(R.id.toggle_audio_button);
        toggleAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session != null) {
                    // The local microphone track is flipped first. The icon is then chosen from
                    // its new state: an enabled track shows icon_microphone_off, a disabled one
                    // icon_microphone.
                    QBRTCAudioTrack audioTrack = session.getMediaStreamManager().getLocalAudioTrack();
                    audioTrack.setEnabled(!audioTrack.enabled());
                    if (audioTrack.enabled()) {
                        toggleAudioButton.setImageResource(R.drawable.icon_microphone_off);
                    }
                    else {
                        toggleAudioButton.setImageResource(R.drawable.icon_microphone);
                    }
                }
            }
        });

        switchCameraButton = (ImageButton) rootView.findViewById(R.id.switch_camera_button);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session != null) {
                    // The capturer is cast to a camera capturer. The results of the switch are
                    // ignored, so a failed switch shows nothing to the user.
                    QBRTCCameraVideoCapturer videoCapturer = (QBRTCCameraVideoCapturer)session.getMediaStreamManager().getVideoCapturer();
                    videoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                        @Override
                        public void onCameraSwitchDone(boolean b) {

                        }

                        @Override
                        public void onCameraSwitchError(String s) {

                        }
                    });
                }
            }
        });

        if (incoming) {
            // An incoming call depends on MainActivity having stored the session in currentCall
            // before this fragment is shown; the fragment only attaches its listeners to it.
            session = ((MainActivity)getActivity()).currentCall;
            session.addAudioTrackCallbacksListener(this);
            session.addSessionCallbacksListener(this);
            session.addVideoTrackCallbacksListener(this);

            callLabel.setText(opponent.name + " Calling...");
            // SoundPool loads samples asynchronously, so the half-second delay leaves the ringtone
            // time to finish loading before play is called.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playRingtone();
                }
            }, 500);
            incomingHUD.setVisibility(View.VISIBLE);
        }
        else {
            // A one-person opponent list makes this a one-to-one call. startCall goes out first,
            // then a push notification tells the callee about the call.
            ArrayList<Integer> opponents = new ArrayList<>();
            opponents.add(opponent.userID);

            session = QBRTCClient.getInstance(getActivity()).createNewSessionWithOpponents(opponents, QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO);
            session.addAudioTrackCallbacksListener(this);
            session.addSessionCallbacksListener(this);
            session.addVideoTrackCallbacksListener(this);

            session.startCall(null);
            sendNewCallPush();
            callLabel.setText("Calling " + opponent.name + "...");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playCallingSound();
                }
            }, 500);
            outgoingHUD.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Audio device changes reported by the manager are received and ignored.
     */
    private AppRTCAudioManager.OnAudioManagerStateListener audioListener = new AppRTCAudioManager.OnAudioManagerStateListener() {
        @Override
        public void onAudioChangedState(AppRTCAudioManager.AudioDevice audioDevice) {
            return;
        }
    };

    /**
     * The pool allows four simultaneous streams on the ring stream. Each load returns the sample
     * ID that play uses later.
     */
    private void initSoundPool() {
        sp = new SoundPool(4, AudioManager.STREAM_RING, 0);
        ringtoneSoundID = sp.load(getContext(), R.raw.ringtone, 1);
        callingSoundID = sp.load(getContext(), R.raw.calling, 1);
        busySoundID = sp.load(getContext(), R.raw.busy, 1);
        endSoundID = sp.load(getContext(), R.raw.end_of_call, 1);
    }

    /**
     * Plays once (loop 0) at full volume. Its stream ID isn't kept, so the tone runs to its end
     * and onStop can't cut it short.
     */
    private void playBusySound() {
        sp.play(busySoundID, 1, 1, 1, 0, 1);
    }

    private void playCallingSound() {
        // Loop -1 repeats until stopped, so the stream ID is kept for onStop, onSessionClosed or a
        // connection callback to stop it.
        currentStreamID = sp.play(callingSoundID, 1, 1, 1, -1, 1);
    }

    private void playEndSound() {
        sp.play(endSoundID, 1, 1, 1, 0, 1);
    }

    private void playRingtone() {
        // Follows the same looping rule as the calling tone. The two never play together: only the
        // incoming path plays the ringtone, and only the outgoing path plays the calling tone.
        currentStreamID = sp.play(ringtoneSoundID, 1, 1, 1, -1, 1);
    }

    /**
     * Shared by the hang-up, in-call hang-up and reject buttons, so rejecting an incoming call is
     * sent to the session as a hang-up.
     */
    private View.OnClickListener didTapHangup = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (session != null) {
                session.hangUp(null);
            }
            // Leaves the screen at once; a delayed pop from onSessionClosed then finds the screen
            // gone and does nothing.
            getFragmentManager().popBackStack();
        }
    };

    /**
     * Asks for at most one missing permission per call, checked in this order.
     * onRequestPermissionsResult calls it again, so each answer leads to the next check.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
        else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
        }
        else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        }
        else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Every result, whatever its request code, re-runs the permission chain.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        requestPermissions();
    }

    private void sendNewCallPush() {
        // Skipped when no current user profile is loaded, since that profile's name fills the
        // message. Success and failure are both ignored, so the call goes on either way.
        if (SparkerSingleton.getInstance().currentUserProfile != null) {
            StringifyArrayList<Integer> userIdsList = new StringifyArrayList<>();
            userIdsList.add(opponent.userID);

            QBEvent qbEvent = new QBEvent();
            qbEvent.setUserIds(userIdsList);
            // The push goes to the production environment and only to the callee's user ID.
            qbEvent.setEnvironment(QBEnvironment.PRODUCTION);
            qbEvent.setNotificationType(QBNotificationType.PUSH);
            qbEvent.setMessage(SparkerSingleton.getInstance().currentUserProfile.name + " wants to video chat");
            QBPushNotifications.createEvent(qbEvent).performAsync(new QBEntityCallback<QBEvent>() {
                @Override
                public void onSuccess(QBEvent qbEvent, Bundle bundle) {

                }

                @Override
                public void onError(QBResponseException e) {

                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //Set self as delegate
        QBRTCClient.getInstance(getActivity()).addSessionCallbacksListener(this);
        QBRTCClient.getInstance(getActivity()).removeSessionsCallbacksListener((MainActivity)getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();

        //Set MainActivity as delegate again, make sure to remove self as listener
        QBRTCClient.getInstance(getActivity()).removeSessionsCallbacksListener(this);
        QBRTCClient.getInstance(getActivity()).addSessionCallbacksListener((MainActivity)getActivity());

        // A looping tone is stopped here so it doesn't keep ringing after the screen leaves view.
        if (currentStreamID != 0) {
            sp.stop(currentStreamID);
            currentStreamID = 0;
        }

        //Failsafe so we don't have a progresshud that never disappears
        if (progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    @Override
    public void onLocalVideoTrackReceive(QBRTCSession qbrtcSession, QBRTCVideoTrack qbrtcVideoTrack) {
        // Skipped for audio-only calls, so the local view stays empty.
        if (!audioOnly) {
            fillVideoView(localVideoView, qbrtcVideoTrack, false);
        }
    }

    @Override
    public void onLocalAudioTrackReceive(QBRTCSession session, QBRTCAudioTrack audioTrack) {

    }

    @Override
    public void onRemoteVideoTrackReceive(QBRTCSession qbrtcSession, QBRTCVideoTrack qbrtcVideoTrack, Integer integer) {
        Log.d("SparkerDebug", "Received Remote Video Track");
        if (!audioOnly) {
            fillVideoView(remoteVideoView, qbrtcVideoTrack, true);
            // Fades the remote view to full opacity once the track has a renderer.
            remoteVideoView.animate().alpha(1);
        }
    }

    @Override
    public void onRemoteAudioTrackReceive(QBRTCSession qbrtcSession, QBRTCAudioTrack qbrtcAudioTrack, Integer integer) {

    }

    private void fillVideoView(QBRTCSurfaceView videoView, QBRTCVideoTrack videoTrack, boolean remoteRenderer) {
        // The renderer the track already holds is removed before one for this view is added, so a
        // track that is delivered again doesn't go on drawing into its old renderer.
        videoTrack.removeRenderer(videoTrack.getRenderer());
        videoTrack.addRenderer(new VideoRenderer(videoView));
    }

    @Override
    public void onReceiveNewSession(QBRTCSession qbrtcSession) {
        Log.d("SparkerDebug", "Did Receive new session");
    }

    @Override
    public void onUserNoActions(QBRTCSession qbrtcSession, Integer integer) {

    }

    @Override
    public void onSessionStartClose(QBRTCSession qbrtcSession) {

    }

    @Override
    public void onUserNotAnswer(QBRTCSession qbrtcSession, Integer integer) {
        Log.d("SparkerDebug", "User no answer");
        // The busy tone plays once and the HUD is cleared, but the screen stays. Leaving it waits
        // for onSessionClosed or a tap on a hang-up button.
        playBusySound();
        Toast toast = Toast.makeText(getContext(), opponent.name + " Didn't Respond", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        if (progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    @Override
    public void onCallRejectByUser(QBRTCSession qbrtcSession, Integer integer, Map<String, String> map) {
        Log.d("SparkerDebug", "Call was rejected");
        // Handled like an unanswered call: a busy tone, a toast and a cleared HUD, with the screen
        // left in place.
        playBusySound();
        Toast toast = Toast.makeText(getContext(), "Call Rejected", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        if (progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    @Override
    public void onCallAcceptByUser(QBRTCSession qbrtcSession, Integer integer, Map<String, String> map) {
        Log.d("SparkerDebug", "call was accepted");
    }

    @Override
    public void onReceiveHangUpFromUser(QBRTCSession qbrtcSession, Integer integer, Map<String, String> map) {
        Log.d("SparkerDebug", "Opponent hung up");
        // Unlike the other end events, this one also drops the session, so later taps on accept,
        // mute or switch camera do nothing. A tap on hang-up still leaves the screen.
        playEndSound();
        Toast toast = Toast.makeText(getContext(), opponent.name + " Hung Up", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        if (progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
        session = null;
    }

    @Override
    public void onSessionClosed(QBRTCSession qbrtcSession) {
        Log.d("SparkerDebug", "Session closed");

        // The looping tone stops at once, while the return to the previous screen waits for the
        // delay below.
        if (currentStreamID != 0) {
            sp.stop(currentStreamID);
            currentStreamID = 0;
        }

        // The two-second wait lets the end sound and toast play before the screen is popped,
        // unless the user has already left it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed step touches the HUD and the fragment manager only while this
                // fragment is still added.
                if (!isAdded()) {
                    return;
                }
                if (progressHUD.isShowing()) {
                    progressHUD.dismiss();
                }

                getFragmentManager().popBackStack();
            }
        }, 2000);
    }

    @Override
    public void onStartConnectToUser(QBRTCSession qbrtcSession, Integer integer) {
        Log.d("SparkerDebug", "Started connecting to user");

        // Connecting starts here for both call directions. The tone stops, and whichever panel was
        // showing gives way to the in-call panel.
        if (currentStreamID != 0) {
            sp.stop(currentStreamID);
            currentStreamID = 0;
        }
        callLabel.setText("");
        incomingHUD.setVisibility(View.GONE);
        outgoingHUD.setVisibility(View.GONE);
        callHUD.setVisibility(View.VISIBLE);
        // The label is set either way; show is skipped when the accept tap has already opened the
        // HUD.
        progressHUD.setLabel("Connecting...");
        if (!progressHUD.isShowing()) {
            progressHUD.show();
        }
    }

    @Override
    public void onConnectedToUser(QBRTCSession qbrtcSession, Integer integer) {
        Log.d("SparkerDebug", "Connected to user");

        // Stops any tone still looping and closes the connecting HUD. The call view then stays
        // until a hang-up or the session closing.
        if (currentStreamID != 0) {
            sp.stop(currentStreamID);
            currentStreamID = 0;
        }
        if (progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    @Override
    public void onConnectionClosedForUser(QBRTCSession qbrtcSession, Integer integer) {
        Log.d("SparkerDebug", "Connection closed");
    }

    @Override
    public void onDisconnectedFromUser(QBRTCSession qbrtcSession, Integer integer) {
        Log.d("SparkerDebug", "Disconnected from user");
    }

    @Override
    public void onDisconnectedTimeoutFromUser(QBRTCSession qbrtcSession, Integer integer) {
        Log.d("SparkerDebug", "Disconnected from user (timeout)");
        // An end tone, a toast and a cleared HUD. The screen stays until the session closes or the
        // user hangs up.
        playEndSound();
        Toast toast = Toast.makeText(getContext(), "Connection Timed Out", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        if (progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    @Override
    public void onConnectionFailedWithUser(QBRTCSession qbrtcSession, Integer integer) {
        Log.d("SparkerDebug", "Connection Failed");
        // Treated the same as a timeout, with a different toast text.
        playEndSound();
        Toast toast = Toast.makeText(getContext(), "Connection Failed", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        if (progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    @Override
    public void onError(QBRTCSession qbrtcSession, QBRTCException e) {
        Log.d("SparkerDebug", "There was an error!");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sound pool and the audio manager are released together with the view, so a tone
        // still playing stops here.
        sp.release();
        audioManager.close();
        // The session may outlive the screen, so it must stop calling back into it.
        if (session != null) {
            session.removeSessionCallbacksListener(this);
            session.removeVideoTrackCallbacksListener(this);
            session.removeAudioTrackCallbacksListener(this);
        }
    }
}
