/*
 * Fetches the config JSON over a list of fallback domains, using the request helpers of
 * RemoteRepository. The constructor only forwards its identification values to the superclass. The
 * domains are tried strictly one after another, each attempt starting from the previous one's
 * error callback.
 */
package com.selrorex.model.config;

import android.support.annotation.NonNull;

import com.selrorex.crypt.Crypt;
import com.selrorex.model.QueryParam;
import com.selrorex.model.RemoteRepository;
import com.selrorex.model.ResponseCallback;

public final class ConfigRemoteRepository extends RemoteRepository {

    public ConfigRemoteRepository(@NonNull Crypt crypt, String appName, String deviceId, String os, String device,
                                  String version, QueryParam<String> tags, QueryParam<Long> connectedSeconds) {
        super(crypt, appName, deviceId, os, device, version, tags, connectedSeconds);
    }

    // Asks each domain in turn; the callback gets the config JSON of the first that answers.
    public void load(@NonNull String[] domains, @NonNull ResponseCallback<String> callback) {
        // Needs at least one domain, because the first request uses domains[0].
        load(domains, 0, callback);
    }

    private void load(@NonNull final String[] domains, final int index, @NonNull final ResponseCallback<String> callback) {
        // Each request targets the "config" path on one domain.
        call(get(url(domains[index], "config")), new ResponseCallback<String>() {
            @Override
            public void onError(@NonNull Throwable throwable) {
                // Only the last domain's error reaches the caller, and earlier errors are dropped.
                // For example, if three domains all fail, the callback sees the third one's
                // throwable.
                if (index + 1 < domains.length) {
                    load(domains, index + 1, callback);
                } else {
                    callback.onError(throwable);
                }
            }

            @Override
            public void onSuccess(@NonNull String json) {
                // The JSON is passed on unparsed; checking it is left to the caller.
                callback.onSuccess(json);
            }
        });
    }
}
