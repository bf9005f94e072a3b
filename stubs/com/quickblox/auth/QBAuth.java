// Stand-in for the QuickBlox SDK's QBAuth: ends the session on the in-memory LocalServer.
package com.quickblox.auth;

import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;

public class QBAuth {

    public static Performer<Void> deleteSession() {
        return new Performer<>(params -> {
            LocalServer.sessionUser = null;
            LocalServer.token = null;
            return null;
        });
    }
}
