/*
 * Saves and loads the single current User as Gson JSON under one key in a private preferences
 * file.
 */
package com.selrorex.model.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

public final class UserLocalRepository {

    private static final String KEY_USER = "user";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public UserLocalRepository(@NonNull Context context) {
        // The file name is the package name followed by "_account".
        preferences = context.getSharedPreferences(context.getPackageName() + "_account", Context.MODE_PRIVATE);
    }

    @Nullable
    public User get() {
        String json = preferences.getString(KEY_USER, null);
        // Null until set has been called at least once.
        return json != null ? gson.fromJson(json, User.class) : null;
    }

    public void set(@NonNull User user) {
        // Replaces the whole stored object. apply() writes in the background.
        preferences.edit().putString(KEY_USER, gson.toJson(user)).apply();
    }
}
