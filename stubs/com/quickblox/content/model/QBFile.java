// Stand-in for the QuickBlox SDK's QBFile: a stored blob's id and uid, and its download URL.
package com.quickblox.content.model;

import com.quickblox.core.server.LocalServer;

public class QBFile {

    private final Integer id;
    private final String uid;

    public QBFile(Integer id, String uid) {
        this.id = id;
        this.uid = uid;
    }

    public Integer getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public static String getPrivateUrlForUID(String uid) {
        return "https://api.sparker.example/blobs/" + uid + "?token=" + LocalServer.token;
    }
}
