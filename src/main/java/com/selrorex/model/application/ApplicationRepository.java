/*
 * Key-value store for app-level settings, backed by a private SharedPreferences file named after
 * the package with an _application suffix.
 */
package com.selrorex.model.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class ApplicationRepository {

    private final SharedPreferences preferences;

    public ApplicationRepository(@NonNull Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_application", Context.MODE_PRIVATE);
    }

    /**
     * Missing keys read as 0, false or null, which are the defaults the use case relies on.
     */
    long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    void putLong(String key, long value) {
        // apply writes to disk in the background, but the new value is visible to reads at once.
        preferences.edit().putLong(key, value).apply();
    }

    boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Nullable
    String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Putting a null string removes the key, so a later getString returns null.
     */
    void putString(String key, @Nullable String value) {
        preferences.edit().putString(key, value).apply();
    }
}
