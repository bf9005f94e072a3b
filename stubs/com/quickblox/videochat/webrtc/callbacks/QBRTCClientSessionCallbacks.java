// Stand-in for the QuickBlox video chat SDK's QBRTCClientSessionCallbacks: call events the client
// hands to its listeners.
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCSession;

import java.util.Map;

public interface QBRTCClientSessionCallbacks {

    void onReceiveNewSession(QBRTCSession session);

    void onUserNoActions(QBRTCSession session, Integer userID);

    void onSessionStartClose(QBRTCSession session);

    void onUserNotAnswer(QBRTCSession session, Integer userID);

    void onCallRejectByUser(QBRTCSession session, Integer userID, Map<String, String> userInfo);

    void onCallAcceptByUser(QBRTCSession session, Integer userID, Map<String, String> userInfo);

    void onReceiveHangUpFromUser(QBRTCSession session, Integer userID, Map<String, String> userInfo);

    void onSessionClosed(QBRTCSession session);
}
