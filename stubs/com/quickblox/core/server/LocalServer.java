// Stand-in for the QuickBlox server: its state, held in this process. Users, the REST session,
// custom objects, files, chat rosters, privacy lists and push events; the SDK stand-ins work on it.
package com.quickblox.core.server;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRoster;
import com.quickblox.chat.model.QBPrivacyList;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.roster.packet.RosterPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalServer {

    public static Map<Integer, QBUser> users;
    public static QBUser sessionUser;
    public static String token;
    public static List<QBCustomObject> objects;
    public static Map<Integer, byte[]> files;
    /** Each user's roster: the other user's id and the subscription between them. */
    public static Map<Integer, Map<Integer, RosterPacket.ItemType>> rosters;
    /** Rosters of logged-in chat clients, which hear of changes to their user's roster. */
    public static List<QBRoster> openRosters;
    public static Map<Integer, Map<String, QBPrivacyList>> privacyLists;
    public static Map<Integer, String> defaultPrivacyLists;
    public static List<QBEvent> events;
    private static int lastId;

    static {
        reset();
    }

    /**
     * Empties the server and logs the chat client out, as on a fresh install.
     */
    public static void reset() {
        users = new HashMap<>();
        sessionUser = null;
        token = null;
        objects = new ArrayList<>();
        files = new HashMap<>();
        rosters = new HashMap<>();
        openRosters = new ArrayList<>();
        privacyLists = new HashMap<>();
        defaultPrivacyLists = new HashMap<>();
        events = new ArrayList<>();
        QBChatService.getInstance().logout();
    }

    public static int nextId() {
        return ++lastId;
    }

    public static QBUser sessionUser() throws QBResponseException {
        if (sessionUser == null) {
            throw new QBResponseException("Token is required");
        }
        return sessionUser;
    }

    public static Map<Integer, RosterPacket.ItemType> roster(int userId) {
        if (!rosters.containsKey(userId)) {
            rosters.put(userId, new HashMap<Integer, RosterPacket.ItemType>());
        }
        return rosters.get(userId);
    }
}
