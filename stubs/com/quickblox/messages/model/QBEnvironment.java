// Stand-in for the QuickBlox SDK's QBEnvironment.
package com.quickblox.messages.model;

public enum QBEnvironment {
    DEVELOPMENT, PRODUCTION
}
