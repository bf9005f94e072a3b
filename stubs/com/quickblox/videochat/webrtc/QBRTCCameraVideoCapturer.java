// Stand-in for the QuickBlox video chat SDK's QBRTCCameraVideoCapturer: front or back camera.
package com.quickblox.videochat.webrtc;

import org.webrtc.CameraVideoCapturer;

public class QBRTCCameraVideoCapturer implements CameraVideoCapturer {

    private boolean frontCamera = true;

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        frontCamera = !frontCamera;
        switchEventsHandler.onCameraSwitchDone(frontCamera);
    }
}
