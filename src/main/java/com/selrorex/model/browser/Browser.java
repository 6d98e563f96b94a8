/*
 * Opens a URL in an external app after every registered consumer has rewritten its placeholders in
 * turn, and reports whether an activity was started.
 */
package com.selrorex.model.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class Browser {
    private final Context context;
    /**
     * Consumers are applied in the order they were added, and each one sees the output of the one
     * before it.
     */
    private final List<PlaceholderUrlConsumer> consumers = new ArrayList<>();

    public Browser(@NonNull Context context) {
        this.context = context;
    }

    public void addConsumer(@NonNull PlaceholderUrlConsumer consumer) {
        consumers.add(consumer);
    }

    public boolean openUrl(@Nullable String url) {
        // Null and empty URLs are refused before any consumer runs.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (PlaceholderUrlConsumer consumer : consumers) {
            url = consumer.consume(url);
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
