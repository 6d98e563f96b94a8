/*
 * Forwards IAnalyticsUseCase events to Firebase Analytics and tags the device with a device_id
 * user property at construction. Logging stays off until setEnabled(true). After that, each event
 * is logged under its action name with an optional tags parameter, and the category is dropped.
 * When the data starts with a Purchase followed by a Product, an ecommerce purchase event follows
 * with the transaction id, currency and value.
 */
package com.selrorex.app.model.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selrorex.model.analytics.Event;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.billing.Product;
import com.selrorex.model.billing.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class FirebaseAnalyticsUseCase implements IAnalyticsUseCase {
    private final FirebaseAnalytics analytics;
    private String tags;
    private boolean enabled;

    public FirebaseAnalyticsUseCase(@NonNull Context context, @NonNull String deviceId) {
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.setUserProperty("device_id", deviceId);

    }

    private void logEvent(@NonNull Purchase purchase, @NonNull Product product, @NonNull Bundle params) {
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, purchase.getToken());
        params.putString(FirebaseAnalytics.Param.CURRENCY, product.getCurrencyCode());
        // Prices are kept in micros, so 1990000 becomes a value of 1.99.
        params.putDouble(FirebaseAnalytics.Param.VALUE, product.getPriceMicros() / 1e6);
        analytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    @Override
    public void event(@NonNull Event.Category category, @NonNull String action, Object... data) {
        event(action, data);
    }

    @Override
    public void event(@NonNull String action, Object... data) {
        if (enabled) {
            Bundle params = new Bundle();
            if (!TextUtils.isEmpty(tags)) {
                params.putString("tags", tags);
            }
            // The same Bundle is passed on to the purchase event, so that event also carries the
            // tags parameter, and the action event is always logged first.
            analytics.logEvent(action, params);
            // Only the first two data items are inspected; extra items are ignored, and a shorter
            // array logs only the action event.
            if (data.length >= 2) {
                if (data[0] instanceof Purchase && data[1] instanceof Product) {
                    Purchase purchase = (Purchase) data[0];
                    Product product = (Product) data[1];
                    logEvent(purchase, product, params);
                }
            }
        }
    }

    @Override
    public void screen(@Nullable String screen) {
    }
}
