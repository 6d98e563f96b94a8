/*
 * Opens the system chooser to share plain text; FLAG_ACTIVITY_NEW_TASK lets this start from a
 * context that is not an activity.
 */
package com.selrorex.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public final class NavigationUtils {

    public static void share(@NonNull Context context, @NonNull String text) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
