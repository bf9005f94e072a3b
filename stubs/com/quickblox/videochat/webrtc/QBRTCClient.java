// Stand-in for the QuickBlox video chat SDK's QBRTCClient: makes call sessions and holds the
// listeners that hear of them.
package com.quickblox.videochat.webrtc;

import android.content.Context;

import com.quickblox.chat.QBChatService;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.ArrayList;
import java.util.List;

public class QBRTCClient {

    static QBRTCClient instance;
    private final Context context;
    final List<QBRTCClientSessionCallbacks> sessionCallbacks = new ArrayList<>();

    private QBRTCClient(Context context) {
        this.context = context;
    }

    /**
     * One client for the application.
     */
    public static QBRTCClient getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new QBRTCClient(context.getApplicationContext());
        }
        return instance;
    }

    public void addSessionCallbacksListener(QBRTCClientSessionCallbacks listener) {
        if (!sessionCallbacks.contains(listener)) {
            sessionCallbacks.add(listener);
        }
    }

    public void removeSessionsCallbacksListener(QBRTCClientSessionCallbacks listener) {
        sessionCallbacks.remove(listener);
    }

    /**
     * The chat user calls the opponents.
     */
    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents, QBRTCTypes.QBConferenceType conferenceType) {
        return new QBRTCSession(QBChatService.getInstance().getUser().getId(), opponents);
    }
}
