// Stand-in for the QuickBlox video chat SDK's QBRTCVideoTrack: a video track and its renderer.
package com.quickblox.videochat.webrtc.view;

import org.webrtc.VideoRenderer;

public class QBRTCVideoTrack {

    private VideoRenderer renderer;

    /**
     * Keeps one renderer; a new one replaces the last, where WebRTC tracks keep several.
     */
    public void addRenderer(VideoRenderer renderer) {
        this.renderer = renderer;
    }

    public void removeRenderer(VideoRenderer renderer) {
        if (this.renderer == renderer) {
            this.renderer = null;
        }
    }

    public VideoRenderer getRenderer() {
        return renderer;
    }
}
