/*
 * Holds the analytics categories and a helper that builds event names with an optional id suffix.
 */
package com.selrorex.model.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;

public final class Event {
    /**
     * Category's constructor is private, so these two constants are the only categories in
     * existence.
     */
    public static final Category CATEGORY_PREMIUM = new Category("premium");
    public static final Category CATEGORY_REMOVE_TIMER = new Category("remove_timer");

    // "premium%s_show" with "month" gives "premium_month_show", with null "premium_show".
    @NonNull
    public static String format(@NonNull String pattern, @Nullable String id) {
        // Locale.ENGLISH keeps the formatted name the same whatever the device locale is.
        return String.format(Locale.ENGLISH, pattern, id != null ? "_" + id : "");
    }

    /**
     * Wraps a category name so that callers pass a constant instead of a free string.
     */
    public static final class Category {
        private final String name;

        private Category(@NonNull String name) {
            this.name = name;
        }

        @NonNull
        public String getName() {
            return name;
        }
    }
}
