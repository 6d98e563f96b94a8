/*
 * Stores each setting as a string in a private SharedPreferences file. Next to it goes a boolean
 * saying whether a user set it.
 */
package com.selrorex.model.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class SettingsRepository {

    /**
     * For key "vibrate" the flag lives under "vibrate_by_user".
     */
    private static final String SUFFIX_BY_USER = "_by_user";

    private final SharedPreferences preferences;

    public SettingsRepository(@NonNull Context context) {
        // The file name is the package name followed by "_settings".
        preferences = context.getSharedPreferences(context.getPackageName() + "_settings", Context.MODE_PRIVATE);
    }

    @Nullable
    String get(String key, @Nullable String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    boolean isByUser(String key) {
        // False when the setting was never written.
        return preferences.getBoolean(key + SUFFIX_BY_USER, false);
    }

    void set(String key, @Nullable String value, boolean byUser) {
        // Value and flag go into one edit, so they are applied together. A null value removes the
        // key, so later reads return the default again.
        preferences.edit().putString(key, value).putBoolean(key + SUFFIX_BY_USER, byUser).apply();
    }
}
