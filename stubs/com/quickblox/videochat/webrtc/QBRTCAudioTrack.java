// Stand-in for the QuickBlox video chat SDK's QBRTCAudioTrack: a device's audio track, on or off.
package com.quickblox.videochat.webrtc;

public class QBRTCAudioTrack {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean enabled() {
        return enabled;
    }
}
