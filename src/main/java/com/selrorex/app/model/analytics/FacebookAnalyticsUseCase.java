/*
 * Wires the Facebook SDK to an app id given at runtime. The constructor turns off the SDK's
 * automatic app-event logging. setApplicationId then either clears the id and the logger, or, for
 * a new id, sets it, initializes the SDK, publishes the install and creates a logger bound to that
 * id. The event and screen callbacks have empty bodies.
 */
package com.selrorex.app.model.analytics;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.selrorex.model.analytics.Event;
import com.selrorex.model.analytics.IAnalyticsUseCase;

public final class FacebookAnalyticsUseCase implements IAnalyticsUseCase {
    /**
     * Null until a non-empty id is applied, and set back to null whenever an empty or null id
     * clears it.
     */
    @Nullable
    private AppEventsLogger logger;

    public FacebookAnalyticsUseCase() {
        FacebookSdk.setAutoLogAppEventsEnabled(false);
    }

    public void setApplicationId(@NonNull Application application, @Nullable String applicationId) {
        // (re)initialize the SDK and log the install only when the id changes
        if (TextUtils.isEmpty(applicationId)) {
            FacebookSdk.setApplicationId(null);
            logger = null;
        } else {
            // Skipped when the SDK is already initialized with this same id, so repeating an
            // unchanged id neither re-publishes the install nor replaces the logger.
            if (!FacebookSdk.isInitialized() || !applicationId.equals(FacebookSdk.getApplicationId())) {
                FacebookSdk.setApplicationId(applicationId);
                FacebookSdk.sdkInitialize(application);
                FacebookSdk.publishInstallAsync(application, applicationId);
                logger = AppEventsLogger.newLogger(application, applicationId);
            }
        }
    }

    @Override
    public void event(@NonNull Event.Category category, @NonNull String action, Object... data) {
    }

    @Override
    public void event(@NonNull String action, Object... data) {
    }

    @Override
    public void screen(@Nullable String screen) {
    }
}
