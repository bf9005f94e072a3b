// Stand-in for the QuickBlox video chat SDK's QBRTCSurfaceView: the view a video track renders to.
package com.quickblox.videochat.webrtc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.webrtc.VideoRenderer;

/**
 * Draws no frames, unlike the SDK view.
 */
public class QBRTCSurfaceView extends SurfaceView implements VideoRenderer.Callbacks {

    public QBRTCSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
