// Stand-in for the QuickBlox SDK's QBRosterEntry: another user in the roster and the subscription.
package com.quickblox.chat.model;

import org.jivesoftware.smack.roster.packet.RosterPacket;

public class QBRosterEntry {

    private final Integer userId;
    private final RosterPacket.ItemType type;

    public QBRosterEntry(Integer userId, RosterPacket.ItemType type) {
        this.userId = userId;
        this.type = type;
    }

    public Integer getUserId() {
        return userId;
    }

    public RosterPacket.ItemType getType() {
        return type;
    }
}
