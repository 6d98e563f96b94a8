/*
 * Logs debug messages under a tag set by init; until init runs, debug drops every message.
 */
package com.selrorex.utils;

import android.support.annotation.NonNull;
import android.util.Log;

public final class LoggerUtils {

    private static String tag;

    public static void init(@NonNull String name) {
        tag = name;
    }

    public static void debug(@NonNull String message) {
        if (tag != null) {
            Log.d(tag, message);
        }
    }
}
