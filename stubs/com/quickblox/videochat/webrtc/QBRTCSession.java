// Stand-in for the QuickBlox video chat SDK's QBRTCSession: a call, without network or media. Its
// callbacks come as a call's would: an unanswered call is reported after ANSWER_TIME_MS and closes;
// accepting connects to the caller and brings the tracks; hanging up closes the session.
package com.quickblox.videochat.webrtc;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.videochat.webrtc.callbacks.QBRTCClientAudioTracksCallback;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientVideoTracksCallbacks;
import com.quickblox.videochat.webrtc.callbacks.QBRTCSessionConnectionCallbacks;
import com.quickblox.videochat.webrtc.view.QBRTCVideoTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QBRTCSession {

    public static final long ANSWER_TIME_MS = 60000;
    /** Time for a signal to reach the other side and come back. */
    public static final long SIGNAL_TIME_MS = 500;

    private final Integer callerID;
    private final List<Integer> opponents;
    private final QBMediaStreamManager mediaStreamManager = new QBMediaStreamManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<QBRTCSessionConnectionCallbacks> connectionCallbacks = new ArrayList<>();
    private final List<QBRTCClientVideoTracksCallbacks> videoTracksCallbacks = new ArrayList<>();
    private final List<QBRTCClientAudioTracksCallback> audioTracksCallbacks = new ArrayList<>();
    private boolean closed;

    public QBRTCSession(Integer callerID, List<Integer> opponents) {
        this.callerID = callerID;
        this.opponents = opponents;
    }

    public Integer getCallerID() {
        return callerID;
    }

    public QBMediaStreamManager getMediaStreamManager() {
        return mediaStreamManager;
    }

    public void addSessionCallbacksListener(QBRTCSessionConnectionCallbacks callbacks) {
        connectionCallbacks.add(callbacks);
    }

    public void addVideoTrackCallbacksListener(QBRTCClientVideoTracksCallbacks callbacks) {
        videoTracksCallbacks.add(callbacks);
    }

    public void addAudioTrackCallbacksListener(QBRTCClientAudioTracksCallback callbacks) {
        audioTracksCallbacks.add(callbacks);
    }

    public void removeSessionCallbacksListener(QBRTCSessionConnectionCallbacks callbacks) {
        connectionCallbacks.remove(callbacks);
    }

    public void removeVideoTrackCallbacksListener(QBRTCClientVideoTracksCallbacks callbacks) {
        videoTracksCallbacks.remove(callbacks);
    }

    public void removeAudioTrackCallbacksListener(QBRTCClientAudioTracksCallback callbacks) {
        audioTracksCallbacks.remove(callbacks);
    }

    /**
     * No opponent can answer in this stub. Every opponent is reported as not answering after
     * ANSWER_TIME_MS and the session closes, whereas the real SDK hears each opponent accept or
     * reject.
     */
    public void startCall(Map<String, String> userInfo) {
        handler.postDelayed(() -> {
            for (Integer opponent : opponents) {
                for (QBRTCClientSessionCallbacks callbacks : clientCallbacks()) {
                    callbacks.onUserNotAnswer(this, opponent);
                }
            }
            close();
        }, ANSWER_TIME_MS);
    }

    public void acceptCall(Map<String, String> userInfo) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            for (QBRTCSessionConnectionCallbacks callbacks : connectionCallbacks) {
                callbacks.onStartConnectToUser(this, callerID);
                callbacks.onConnectedToUser(this, callerID);
            }
            QBRTCVideoTrack remoteVideoTrack = new QBRTCVideoTrack();
            for (QBRTCClientVideoTracksCallbacks callbacks : videoTracksCallbacks) {
                callbacks.onLocalVideoTrackReceive(this, mediaStreamManager.localVideoTrack);
                callbacks.onRemoteVideoTrackReceive(this, remoteVideoTrack, callerID);
            }
            QBRTCAudioTrack remoteAudioTrack = new QBRTCAudioTrack();
            for (QBRTCClientAudioTracksCallback callbacks : audioTracksCallbacks) {
                callbacks.onLocalAudioTrackReceive(this, mediaStreamManager.getLocalAudioTrack());
                callbacks.onRemoteAudioTrackReceive(this, remoteAudioTrack, callerID);
            }
        }, SIGNAL_TIME_MS);
    }

    public void hangUp(Map<String, String> userInfo) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::close, SIGNAL_TIME_MS);
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        for (QBRTCClientSessionCallbacks callbacks : clientCallbacks()) {
            callbacks.onSessionClosed(this);
        }
    }

    private List<QBRTCClientSessionCallbacks> clientCallbacks() {
        return new ArrayList<>(QBRTCClient.instance.sessionCallbacks);
    }
}
