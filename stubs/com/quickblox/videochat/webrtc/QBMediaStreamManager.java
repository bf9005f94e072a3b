// Stand-in for the QuickBlox video chat SDK's QBMediaStreamManager: this device's tracks and camera.
package com.quickblox.videochat.webrtc;

import com.quickblox.videochat.webrtc.view.QBRTCVideoTrack;

public class QBMediaStreamManager {

    private final QBRTCAudioTrack localAudioTrack = new QBRTCAudioTrack();
    final QBRTCVideoTrack localVideoTrack = new QBRTCVideoTrack();
    private final QBRTCCameraVideoCapturer videoCapturer = new QBRTCCameraVideoCapturer();

    public QBRTCAudioTrack getLocalAudioTrack() {
        return localAudioTrack;
    }

    public QBRTCCameraVideoCapturer getVideoCapturer() {
        return videoCapturer;
    }
}
