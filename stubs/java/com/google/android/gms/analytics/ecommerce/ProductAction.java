// Stand-in for com.google.android.gms.analytics.ecommerce.ProductAction (play-services-analytics 11.0.4).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public final class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> hit = new HashMap<>();

    public ProductAction(String action) {
        hit.put("&pa", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        hit.put("&ti", transactionId);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(hit);
    }
}
