// Stand-in for the QuickBlox SDK's QBPrivacyListsManager: the chat user's privacy lists, kept by
// the in-memory LocalServer.
package com.quickblox.chat;

import com.quickblox.chat.model.QBPrivacyList;
import com.quickblox.core.server.LocalServer;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QBPrivacyListsManager {

    private final int userId;

    QBPrivacyListsManager(int userId) {
        this.userId = userId;
    }

    /**
     * An XMPP item-not-found error when the user has no list of that name.
     */
    public QBPrivacyList getPrivacyList(String name) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        Map<String, QBPrivacyList> lists = LocalServer.privacyLists.get(userId);
        if (lists == null || !lists.containsKey(name)) {
            throw new XMPPException.XMPPErrorException(new XMPPError(XMPPError.Condition.item_not_found));
        }
        return copy(lists.get(name));
    }

    /**
     * Stores a copy of the list under its name, as the server keeps what it was sent.
     */
    public void setPrivacyList(QBPrivacyList list) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        Map<String, QBPrivacyList> lists = new HashMap<>();
        if (LocalServer.privacyLists.containsKey(userId)) {
            lists.putAll(LocalServer.privacyLists.get(userId));
        }
        lists.put(list.getName(), copy(list));
        LocalServer.privacyLists.put(userId, lists);
    }

    public void setPrivacyListAsDefault(String name) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        getPrivacyList(name);
        LocalServer.defaultPrivacyLists.put(userId, name);
    }

    private static QBPrivacyList copy(QBPrivacyList list) {
        QBPrivacyList copy = new QBPrivacyList();
        copy.setName(list.getName());
        if (list.getItems() != null) {
            copy.setItems(new ArrayList<>(list.getItems()));
        }
        return copy;
    }
}
