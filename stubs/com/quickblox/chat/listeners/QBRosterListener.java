// Stand-in for the QuickBlox SDK's QBRosterListener: changes to the user's roster.
package com.quickblox.chat.listeners;

import com.quickblox.chat.model.QBPresence;

import java.util.Collection;

public interface QBRosterListener {

    void entriesAdded(Collection<Integer> userIds);

    void entriesUpdated(Collection<Integer> userIds);

    void entriesDeleted(Collection<Integer> userIds);

    void presenceChanged(QBPresence presence);
}
