// Stand-in for the QuickBlox SDK's QBContent: stores and deletes files on the in-memory LocalServer.
package com.quickblox.content;

import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

public class QBContent {

    private static final int CHUNK = 4096;

    /**
     * isPublic and tags are ignored in this stub, while the library stores them with the file.
     */
    public static Performer<QBFile> uploadFileTask(final File file, boolean isPublic, String tags, final QBProgressCallback progressCallback) {
        return new Performer<>(params -> {
            LocalServer.sessionUser();
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                throw new QBResponseException("File can't be read: " + e.getMessage());
            }
            for (int sent = 0; sent < bytes.length && progressCallback != null; sent += CHUNK) {
                progressCallback.onProgressUpdate((int) (100L * Math.min(sent + CHUNK, bytes.length) / bytes.length));
            }
            int id = LocalServer.nextId();
            LocalServer.files.put(id, bytes);
            return new QBFile(id, UUID.randomUUID().toString().replace("-", ""));
        });
    }

    public static Performer<Void> deleteFile(final int fileId) {
        return new Performer<>(params -> {
            LocalServer.sessionUser();
            if (LocalServer.files.remove(fileId) == null) {
                throw new QBResponseException("File not found");
            }
            return null;
        });
    }
}
