/*
 * Persists how many popups have been shown and when the last one was, in the app's own private
 * SharedPreferences file.
 */
package com.selrorex.model.browser_popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public final class BrowserPopupLocalRepository {

    private static final String KEY_SHOWS = "shows";
    private static final String KEY_LAST_SHOW_SECONDS = "last_show_seconds";

    private final SharedPreferences preferences;

    public BrowserPopupLocalRepository(@NonNull Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_browser_popup", Context.MODE_PRIVATE);
    }

    int getShows() {
        return preferences.getInt(KEY_SHOWS, 0);
    }

    long getLastShowSeconds() {
        // Reads 0 before any show, which makes the current time minus it larger than any realistic
        // interval.
        return preferences.getLong(KEY_LAST_SHOW_SECONDS, 0);
    }

    void addShow(long nowSeconds) {
        // The count and the time are written in one edit, so they are saved together.
        preferences.edit().putInt(KEY_SHOWS, getShows() + 1).putLong(KEY_LAST_SHOW_SECONDS, nowSeconds).apply();
    }
}
