// Stand-in for the QuickBlox video chat SDK's QBRTCException.
package com.quickblox.videochat.webrtc.exception;

public class QBRTCException extends Exception {
}
