// Stand-in for the QuickBlox SDK's request performer: runs a request on the in-memory LocalServer
// and answers on the main looper, as the real SDK answers after a network round trip.
package com.quickblox.core.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

public class Performer<T> {

    public interface Request<T> {
        T run(Bundle params) throws QBResponseException;
    }

    private final Request<T> request;

    public Performer(Request<T> request) {
        this.request = request;
    }

    /**
     * A null callback still performs the request.
     */
    public void performAsync(final QBEntityCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bundle params = new Bundle();
            T result;
            try {
                result = request.run(params);
            } catch (QBResponseException e) {
                if (callback != null) {
                    callback.onError(e);
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(result, params);
            }
        });
    }
}
