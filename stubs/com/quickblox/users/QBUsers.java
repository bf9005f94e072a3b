// Stand-in for the QuickBlox SDK's QBUsers: sign-up, sign-in and password reset on the in-memory
// LocalServer. Users come back without their password, as from the real server.
package com.quickblox.users;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import java.util.UUID;

public class QBUsers {

    public static Performer<QBUser> signUp(final QBUser user) {
        return new Performer<>(params -> {
            // An email is required here, while the QuickBlox server also accepts a user who has a
            // login and no email.
            if (user.getEmail() == null || !user.getEmail().contains("@")) {
                throw new QBResponseException("email is invalid");
            }
            if (find(user.getEmail()) != null) {
                throw new QBResponseException("email has already been taken");
            }
            if (user.getPassword() == null || user.getPassword().length() < 8) {
                throw new QBResponseException("password is too short (minimum is 8 characters)");
            }
            QBUser stored = new QBUser();
            stored.setId(LocalServer.nextId());
            stored.setEmail(user.getEmail());
            stored.setPassword(user.getPassword());
            LocalServer.users.put(stored.getId(), stored);
            return withoutPassword(stored);
        });
    }

    /**
     * Opens the session: what is created next belongs to this user.
     */
    public static Performer<QBUser> signInByEmail(final String email, final String password) {
        return new Performer<>(params -> {
            QBUser stored = find(email);
            if (stored == null || !stored.getPassword().equals(password)) {
                throw new QBResponseException("Unauthorized");
            }
            LocalServer.sessionUser = stored;
            LocalServer.token = UUID.randomUUID().toString();
            return withoutPassword(stored);
        });
    }

    public static Performer<Void> resetPassword(final String email) {
        return new Performer<>(params -> {
            if (find(email) == null) {
                throw new QBResponseException("email not found");
            }
            // This only checks that the email is known. No reset mail is sent, unlike the
            // QuickBlox server, which mails the user to reset the password.
            return null;
        });
    }

    private static QBUser find(String email) {
        for (QBUser user : LocalServer.users.values()) {
            if (user.getEmail().equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private static QBUser withoutPassword(QBUser stored) {
        QBUser user = new QBUser();
        user.setId(stored.getId());
        user.setEmail(stored.getEmail());
        return user;
    }
}
