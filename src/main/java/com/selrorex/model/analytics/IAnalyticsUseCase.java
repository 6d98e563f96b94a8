/*
 * Analytics sink for events, with or without a category, made of an action plus free data, and for
 * screen views, where the screen may be null.
 */
package com.selrorex.model.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IAnalyticsUseCase {
    void event(@NonNull Event.Category category, @NonNull String action, Object... data);

    void event(@NonNull String action, Object... data);

    void screen(@Nullable String screen);
}
