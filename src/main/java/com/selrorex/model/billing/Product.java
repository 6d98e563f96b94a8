/*
 * Product details parsed by Gson from the billing service's JSON, so the field names must match
 * the JSON keys.
 */
package com.selrorex.model.billing;

public final class Product {
    private String id;
    private long priceMicros;
    private String currencyCode;

    public String getId() {
        return id;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
