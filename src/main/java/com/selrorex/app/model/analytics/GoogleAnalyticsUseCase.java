/*
 * Sends IAnalyticsUseCase events and screen views to up to two Google Analytics trackers, a main
 * one and a referrer one. Each tracker is built from a tracking id and left null when the id is
 * empty. Every event goes through the varargs send, which does nothing when both trackers are
 * null. Otherwise it sends a plain category/action hit to each tracker, optionally with the tags
 * custom dimension. When the data begins with a Purchase then a Product, it also sends a purchase
 * ecommerce hit.
 */
package com.selrorex.app.model.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selrorex.model.analytics.Event;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.billing.Product;
import com.selrorex.model.billing.Purchase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Map;

public final class GoogleAnalyticsUseCase implements IAnalyticsUseCase {
    @Nullable
    private Tracker tracker;
    @Nullable
    private Tracker referrerTracker;
    /**
     * Custom dimension slot for the tags; the default 0 means tags are never attached, because
     * send requires a positive index.
     */
    private int tagsIndex;
    private String tags;

    @Nullable
    private Tracker createTracker(@NonNull Context context, @Nullable String trackingId) {
        Tracker tracker;
        if (TextUtils.isEmpty(trackingId)) {
            tracker = null;
        } else {
            tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
            // Exception reporting and automatic activity tracking are switched off, so this
            // tracker sends only the hits built in this class.
            tracker.enableExceptionReporting(false);
            tracker.enableAutoActivityTracking(false);
        }
        return tracker;
    }

    private void send(@Nullable String category, @NonNull String action, @NonNull Purchase purchase, @NonNull Product product) {
        com.google.android.gms.analytics.ecommerce.Product ecommerceProduct = new com.google.android.gms.analytics.ecommerce.Product();
        ecommerceProduct.setId(purchase.getId());
        // Micros to currency units, e.g. 4990000 micros gives 4.99.
        ecommerceProduct.setPrice(product.getPriceMicros() / 1e6);
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE);
        productAction.setTransactionId(purchase.getToken());
        Map<String, String> event = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .addProduct(ecommerceProduct)
                .setProductAction(productAction)
                .build();
        if (null != tracker) {
            // specify currency use &cu in transaction (use only in transaction hit)
            tracker.set("&cu", product.getCurrencyCode());
            tracker.send(event);
        }
    }

    private void send(@Nullable String category, @NonNull String action) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action);
        // The dimension is added only when setCustomDimensionTags supplied a positive index and
        // non-empty tags, e.g. index 3 with tags "promo" adds dimension 3 = promo, and the one
        // built map then goes to both trackers.
        if (tagsIndex > 0 && !TextUtils.isEmpty(tags)) {
            builder.setCustomDimension(tagsIndex, tags);
        }
        Map<String, String> event = builder.build();
        if (null != tracker) {
            tracker.send(event);
        }
        if (null != referrerTracker) {
            referrerTracker.send(event);
        }
    }

    private void send(@Nullable String category, @NonNull String action, Object... data) {
        if (null != tracker || null != referrerTracker) {
            send(category, action);
            if (data.length >= 2) {
                if (data[0] instanceof Purchase && data[1] instanceof Product) {
                    Purchase purchase = (Purchase) data[0];
                    Product product = (Product) data[1];
                    // The ecommerce hit follows the plain hit with the same category and action,
                    // and only the main tracker receives it.
                    send(category, action, purchase, product);
                }
            }
        }
    }

    public void setAnalyticsId(@NonNull Context context, @Nullable String analyticsId) {
        tracker = createTracker(context, analyticsId);
    }

    public void setReferrerAnalyticsId(@NonNull Context context, @Nullable String analyticsId) {
        referrerTracker = createTracker(context, analyticsId);
    }

    public void setCustomDimensionTags(int index, String tags) {
        this.tagsIndex = index;
        this.tags = tags;
    }

    @Override
    public void event(@NonNull Event.Category category, @NonNull String action, Object... data) {
        send(category.getName(), action, data);
    }

    @Override
    public void event(@NonNull String action, Object... data) {
        send(null, action, data);
    }

    @Override
    public void screen(@Nullable String screen) {
        // One screen-view hit map serves both trackers; the builder carries no name, so the screen
        // name is set on each tracker before sending, and a null screen is passed straight to
        // setScreenName.
        Map<String, String> event = new HitBuilders.ScreenViewBuilder().build();
        if (null != tracker) {
            tracker.setScreenName(screen);
            tracker.send(event);
        }
        if (null != referrerTracker) {
            referrerTracker.setScreenName(screen);
            referrerTracker.send(event);
        }
    }
}
