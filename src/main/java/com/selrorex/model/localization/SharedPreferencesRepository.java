/*
 * Keeps one JSON-encoded string map per language in SharedPreferences. The key is the fixed prefix
 * plus the language code.
 */
package com.selrorex.model.localization;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class SharedPreferencesRepository {

    /**
     * For language "de" the key becomes "strings_de".
     */
    private static final String KEY_STRINGS = "strings_";

    private final SharedPreferences preferences;
    private final Gson gson;

    public SharedPreferencesRepository(@NonNull SharedPreferences preferences, @NonNull Gson gson) {
        this.preferences = preferences;
        this.gson = gson;
    }

    @Nullable
    Map<String, String> getStrings(@NonNull String language) {
        String json = preferences.getString(KEY_STRINGS + language, null);
        // The TypeToken keeps the generic type, so Gson builds a Map<String, String>. A missing
        // entry returns null without parsing.
        return json != null ? gson.<Map<String, String>>fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType()) : null;
    }

    void setStrings(@NonNull String language, @NonNull Map<String, String> strings) {
        // Replaces the whole stored map for that language. apply() writes in the background.
        preferences.edit().putString(KEY_STRINGS + language, gson.toJson(strings)).apply();
    }
}
