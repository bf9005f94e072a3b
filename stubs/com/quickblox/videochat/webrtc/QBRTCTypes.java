// Stand-in for the QuickBlox video chat SDK's QBRTCTypes.
package com.quickblox.videochat.webrtc;

public class QBRTCTypes {

    public enum QBConferenceType {
        /**
         * Video only; the SDK also has an audio type.
         */
        QB_CONFERENCE_TYPE_VIDEO
    }
}
