// Stand-in for the QuickBlox SDK's QBCustomObjects: queries, creates and updates records on the
// in-memory LocalServer.
package com.quickblox.customobjects;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;
import com.quickblox.customobjects.model.QBCustomObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class QBCustomObjects {

    public static Performer<ArrayList<QBCustomObject>> getObjects(final String className, final QBRequestGetBuilder builder) {
        return new Performer<>(params -> {
            List<QBCustomObject> ofClass = new ArrayList<>();
            for (QBCustomObject object : LocalServer.objects) {
                if (className.equals(object.getClassName())) {
                    ofClass.add(object);
                }
            }
            return builder.run(ofClass, params);
        });
    }

    /**
     * The session's user becomes the record's owner.
     */
    public static Performer<QBCustomObject> createObject(final QBCustomObject object) {
        return new Performer<>(params -> {
            QBCustomObject stored = object.copy();
            stored.setUserId(LocalServer.sessionUser().getId());
            stored.setCustomObjectId(UUID.randomUUID().toString().replace("-", ""));
            stored.setUpdatedAt(new Date());
            LocalServer.objects.add(stored);
            return stored.copy();
        });
    }

    /**
     * Only the owner may update a record.
     */
    public static Performer<QBCustomObject> updateObject(final QBCustomObject object) {
        return new Performer<>(params -> {
            Integer sessionUserId = LocalServer.sessionUser().getId();
            for (int i = 0; i < LocalServer.objects.size(); i++) {
                QBCustomObject stored = LocalServer.objects.get(i);
                if (stored.getCustomObjectId().equals(object.getCustomObjectId())) {
                    if (!stored.getUserId().equals(sessionUserId)) {
                        throw new QBResponseException("You don't have appropriate permissions to perform this operation");
                    }
                    // The sent object replaces the stored record whole, so fields the caller left
                    // out are dropped. The QuickBlox server changes only the fields a request
                    // names.
                    QBCustomObject updated = object.copy();
                    updated.setUserId(stored.getUserId());
                    updated.setUpdatedAt(new Date());
                    LocalServer.objects.set(i, updated);
                    return updated.copy();
                }
            }
            throw new QBResponseException("Object not found");
        });
    }
}
