// Stand-in for the QuickBlox video chat SDK's QBRTCSessionConnectionCallbacks: a session's
// connection states and failures.
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.exception.QBRTCException;

public interface QBRTCSessionConnectionCallbacks extends QBRTCSessionStateCallback {

    void onDisconnectedTimeoutFromUser(QBRTCSession session, Integer userID);

    void onConnectionFailedWithUser(QBRTCSession session, Integer userID);

    void onError(QBRTCSession session, QBRTCException exception);
}
