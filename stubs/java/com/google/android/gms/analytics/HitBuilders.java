// Stand-in for com.google.android.gms.analytics.HitBuilders (play-services-analytics 11.0.4): hits as the "&"-keyed maps of the Measurement Protocol.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    public static final class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();
        private int products;

        public EventBuilder() {
            hit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public EventBuilder addProduct(Product product) {
            products++;
            hit.putAll(product.build("&pr" + products));
            return this;
        }

        public EventBuilder setProductAction(ProductAction action) {
            hit.putAll(action.build());
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }

        private EventBuilder set(String key, String value) {
            if (value != null) {
                hit.put(key, value);
            }
            return this;
        }
    }

    public static final class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
