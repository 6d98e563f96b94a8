// Stand-in for com.google.android.gms.analytics.ecommerce.Product (play-services-analytics 11.0.4).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public final class Product {
    private final Map<String, String> fields = new HashMap<>();

    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("pr", String.valueOf(price));
        return this;
    }

    // The hit fields of this product, each key behind the given prefix such as "&pr1".
    public Map<String, String> build(String prefix) {
        Map<String, String> hit = new HashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            hit.put(prefix + field.getKey(), field.getValue());
        }
        return hit;
    }
}
