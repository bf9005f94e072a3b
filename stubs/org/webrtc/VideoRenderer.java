// Stand-in for WebRTC's VideoRenderer: ties a video track to the view that would draw its frames.
package org.webrtc;

public class VideoRenderer {

    /**
     * Empty here, unlike WebRTC's Callbacks, which declares renderFrame per frame.
     */
    public interface Callbacks {
    }

    public final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
