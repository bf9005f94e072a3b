// Stand-in for the QuickBlox SDK's QBRoster: one user's contacts on the in-memory LocalServer. A
// request from A to B is "to" in A's roster and "none" in B's until B confirms (both "both") or
// rejects (both gone); the other user's open rosters hear of it on the main looper.
package com.quickblox.chat;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.listeners.QBRosterListener;
import com.quickblox.chat.listeners.QBSubscriptionListener;
import com.quickblox.chat.model.QBRosterEntry;
import com.quickblox.core.server.LocalServer;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.roster.packet.RosterPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QBRoster {

    public enum SubscriptionMode {
        mutual
    }

    private interface Event {
        void reach(QBRoster roster);
    }

    private final int userId;
    private final QBSubscriptionListener subscriptionListener;
    private final List<QBRosterListener> rosterListeners = new ArrayList<>();

    /**
     * The roster of userId, as that user's chat client opens it.
     */
    public QBRoster(int userId, QBSubscriptionListener subscriptionListener) {
        this.userId = userId;
        this.subscriptionListener = subscriptionListener;
    }

    public void addRosterListener(QBRosterListener listener) {
        rosterListeners.add(listener);
    }

    public Collection<QBRosterEntry> getEntries() {
        List<QBRosterEntry> entries = new ArrayList<>();
        for (Map.Entry<Integer, RosterPacket.ItemType> item : LocalServer.roster(userId).entrySet()) {
            entries.add(new QBRosterEntry(item.getKey(), item.getValue()));
        }
        return entries;
    }

    public QBRosterEntry getEntry(int otherUserId) {
        RosterPacket.ItemType type = LocalServer.roster(userId).get(otherUserId);
        return type == null ? null : new QBRosterEntry(otherUserId, type);
    }

    public boolean contains(int otherUserId) {
        return LocalServer.roster(userId).containsKey(otherUserId);
    }

    public void createEntry(int otherUserId, String name) throws XMPPException, SmackException.NotLoggedInException, SmackException.NotConnectedException, SmackException.NoResponseException {
        subscribe(otherUserId);
    }

    public void subscribe(int otherUserId) throws SmackException.NotConnectedException {
        Map<Integer, RosterPacket.ItemType> mine = LocalServer.roster(userId);
        Map<Integer, RosterPacket.ItemType> theirs = LocalServer.roster(otherUserId);
        if (!mine.containsKey(otherUserId)) {
            // The requester gets "to" at once, whereas under XMPP roster rules the entry stays
            // "none" with a pending request until the contact approves.
            mine.put(otherUserId, RosterPacket.ItemType.to);
        }
        if (!theirs.containsKey(userId)) {
            theirs.put(userId, RosterPacket.ItemType.none);
        }
        send(otherUserId, roster -> {
            if (roster.subscriptionListener != null) {
                roster.subscriptionListener.subscriptionRequested(userId);
            }
        });
    }

    public void confirmSubscription(int otherUserId) throws SmackException.NotConnectedException, SmackException.NotLoggedInException, XMPPException, SmackException.NoResponseException {
        LocalServer.roster(userId).put(otherUserId, RosterPacket.ItemType.both);
        LocalServer.roster(otherUserId).put(userId, RosterPacket.ItemType.both);
        send(otherUserId, roster -> {
            for (QBRosterListener listener : roster.rosterListeners) {
                listener.entriesUpdated(Collections.singletonList(userId));
            }
        });
    }

    /**
     * Both users' entries are dropped here, while under XMPP a rejected request leaves the
     * requester's entry with subscription "none".
     */
    public void reject(int otherUserId) throws SmackException.NotConnectedException {
        LocalServer.roster(userId).remove(otherUserId);
        LocalServer.roster(otherUserId).remove(userId);
    }

    private static void send(int toUserId, final Event event) {
        for (final QBRoster roster : LocalServer.openRosters) {
            if (roster.userId == toUserId) {
                new Handler(Looper.getMainLooper()).post(() -> event.reach(roster));
            }
        }
    }
}
