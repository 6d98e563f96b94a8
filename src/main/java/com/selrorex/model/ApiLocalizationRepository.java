/*
 * Fetches the translated strings for a language from the strings path and parses the decrypted
 * body with Gson into a map from key to text. When no domain is known yet, load stores the
 * language and callback instead of sending anything. setDomain replays that stored request once a
 * non-null domain arrives.
 */
package com.selrorex.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrorex.crypt.Crypt;

import java.util.Map;

public final class ApiLocalizationRepository extends RemoteRepository {

    private final Gson gson;
    @Nullable
    private String pendingLanguage;
    @Nullable
    private ResponseCallback<Map<String, String>> pendingCallback;

    public ApiLocalizationRepository(@NonNull Gson gson, @NonNull Crypt crypt, String appName, String deviceId,
                                     String os, String device, String version,
                                     QueryParam<String> tags, QueryParam<Long> connectedSeconds) {
        super(crypt, appName, deviceId, os, device, version, tags, connectedSeconds);
        this.gson = gson;
    }

    // The language is usually asked for before the first config names the domain; that request waits for it.
    @Override
    public void setDomain(@Nullable String domain) {
        super.setDomain(domain);
        if (domain != null && pendingCallback != null) {
            ResponseCallback<Map<String, String>> callback = pendingCallback;
            // Cleared before the replay, so a later setDomain does not send the same request
            // again.
            pendingCallback = null;
            load(pendingLanguage, callback);
        }
    }

    public void load(@NonNull String language, @NonNull ResponseCallback<Map<String, String>> callback) {
        if (getDomain() == null) {
            pendingLanguage = language;
            // Only the latest request is kept: a second load before the domain is known replaces
            // the first, and the first callback is never called.
            pendingCallback = callback;
            return;
        }
        call(get(url(getDomain(), "strings").addQueryParameter("language", language)), gson,
                new TypeToken<Map<String, String>>() {
                }.getType(), callback);
    }
}
