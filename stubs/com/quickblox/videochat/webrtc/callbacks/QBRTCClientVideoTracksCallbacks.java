// Stand-in for the QuickBlox video chat SDK's QBRTCClientVideoTracksCallbacks.
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.view.QBRTCVideoTrack;

public interface QBRTCClientVideoTracksCallbacks {

    void onLocalVideoTrackReceive(QBRTCSession session, QBRTCVideoTrack videoTrack);

    void onRemoteVideoTrackReceive(QBRTCSession session, QBRTCVideoTrack videoTrack, Integer userID);
}
