// Stand-in for the QuickBlox video chat SDK's QBRTCSessionStateCallback: a connection's states.
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCSession;

public interface QBRTCSessionStateCallback {

    void onStartConnectToUser(QBRTCSession session, Integer userID);

    void onConnectedToUser(QBRTCSession session, Integer userID);

    void onConnectionClosedForUser(QBRTCSession session, Integer userID);

    void onDisconnectedFromUser(QBRTCSession session, Integer userID);
}
