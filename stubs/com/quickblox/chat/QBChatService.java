// Stand-in for the QuickBlox SDK's QBChatService: the chat login, its roster and privacy lists,
// on the in-memory LocalServer.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBSubscriptionListener;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

public class QBChatService {

    private static QBChatService instance;
    private QBUser user;
    private QBRoster roster;

    public static QBChatService getInstance() {
        if (instance == null) {
            instance = new QBChatService();
        }
        return instance;
    }

    /**
     * The user's id and password must match a stored user.
     */
    public void login(final QBUser user, QBEntityCallback callback) {
        new Performer<Void>(params -> {
            QBUser stored = LocalServer.users.get(user.getId());
            if (stored == null || !stored.getPassword().equals(user.getPassword())) {
                throw new QBResponseException("Unauthorized");
            }
            logout();
            this.user = stored;
            return null;
        }).performAsync(callback);
    }

    public void logout() {
        if (roster != null) {
            LocalServer.openRosters.remove(roster);
        }
        roster = null;
        user = null;
    }

    public QBUser getUser() {
        return user;
    }

    /**
     * Null until logged in; one roster a login.
     */
    public QBRoster getRoster(QBRoster.SubscriptionMode mode, QBSubscriptionListener subscriptionListener) {
        if (user == null) {
            return null;
        }
        if (roster == null) {
            roster = new QBRoster(user.getId(), subscriptionListener);
            LocalServer.openRosters.add(roster);
        }
        return roster;
    }

    public QBPrivacyListsManager getPrivacyListsManager() {
        return new QBPrivacyListsManager(user.getId());
    }
}
