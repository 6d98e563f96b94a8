/*
 * Fans every analytics call out to a fixed set of sinks, calling them in the order they were
 * given.
 */
package com.selrorex.model.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class MultiAnalyticsUseCase implements IAnalyticsUseCase {
    /**
     * The varargs array is stored as passed, and an empty array turns every call into a no-op.
     */
    private final IAnalyticsUseCase[] useCases;

    public MultiAnalyticsUseCase(IAnalyticsUseCase... useCases) {
        this.useCases = useCases;
    }

    @Override
    public void event(@NonNull Event.Category category, @NonNull String action, Object... data) {
        // Sinks are called one after another, so an exception thrown by one stops the sinks after
        // it from being called.
        for (IAnalyticsUseCase useCase : useCases) {
            useCase.event(category, action, data);
        }
    }

    @Override
    public void event(@NonNull String action, Object... data) {
        for (IAnalyticsUseCase useCase : useCases) {
            useCase.event(action, data);
        }
    }

    @Override
    public void screen(@Nullable String screen) {
        for (IAnalyticsUseCase useCase : useCases) {
            useCase.screen(screen);
        }
    }
}
