/*
 * Remote source of the popup URL, built on RemoteRepository with only the crypt, app name and
 * device id; the domain is supplied later through setDomain.
 */
package com.selrorex.model.browser_popup;

import android.support.annotation.NonNull;

import com.selrorex.crypt.Crypt;
import com.selrorex.model.RemoteRepository;
import com.selrorex.model.ResponseCallback;

public final class BrowserPopupRemoteRepository extends RemoteRepository {

    public BrowserPopupRemoteRepository(@NonNull Crypt crypt, String appName, String deviceId) {
        super(crypt, appName, deviceId, null, null, null, null, null);
    }

    // The callback gets the URL to open.
    void popupUrl(@NonNull ResponseCallback<String> callback) {
        // Builds a GET request for the popup path under whatever domain setDomain last provided.
        call(get(url(getDomain(), "popup")), callback);
    }
}
