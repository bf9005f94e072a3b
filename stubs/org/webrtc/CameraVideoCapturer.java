// Stand-in for WebRTC's CameraVideoCapturer.
package org.webrtc;

/**
 * Unlike WebRTC's CameraVideoCapturer, this stub does not extend VideoCapturer and declares only
 * switchCamera.
 */
public interface CameraVideoCapturer {

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
