// Stand-in for the QuickBlox SDK's QBNotificationType.
package com.quickblox.messages.model;

public enum QBNotificationType {
    PUSH
}
