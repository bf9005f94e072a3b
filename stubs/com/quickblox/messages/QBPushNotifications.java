// Stand-in for the QuickBlox SDK's QBPushNotifications: the in-memory LocalServer records each
// event; no device is reached.
package com.quickblox.messages;

import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;
import com.quickblox.messages.model.QBEvent;

public class QBPushNotifications {

    public static Performer<QBEvent> createEvent(final QBEvent event) {
        return new Performer<>(params -> {
            LocalServer.sessionUser();
            LocalServer.events.add(event);
            return event;
        });
    }
}
