// Stand-in for the QuickBlox video chat SDK's QBRTCClientAudioTracksCallback.
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCAudioTrack;
import com.quickblox.videochat.webrtc.QBRTCSession;

public interface QBRTCClientAudioTracksCallback {

    void onLocalAudioTrackReceive(QBRTCSession session, QBRTCAudioTrack audioTrack);

    void onRemoteAudioTrackReceive(QBRTCSession session, QBRTCAudioTrack audioTrack, Integer userID);
}
