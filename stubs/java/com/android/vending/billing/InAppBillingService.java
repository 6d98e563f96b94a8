// Stand-in for the Play Store billing service and its purchase screen: billing is supported unless a test says not,
// product details come from stubs/data/billing_products.json, getBuyResult gives the purchase screen's answer, canceled,
// which the phone's host (a test) delivers, and only setPurchased makes a product owned.
package com.android.vending.billing;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class InAppBillingService {
    public static final String ACTION_BUY = "com.android.vending.billing.BUY";
    public static final String EXTRA_PRODUCT_ID = "PRODUCT_ID";
    private static final String EXTRA_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String EXTRA_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String EXTRA_PURCHASE_TOKEN = "PURCHASE_TOKEN";
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;

    private static final String PRODUCTS_FILE = "stubs/data/billing_products.json";
    private static volatile boolean supported = true;
    private static final Set<String> owned = Collections.synchronizedSet(new HashSet<String>());

    // Test hook: marks a product bought (or not) from then on.
    public static void setPurchased(@NonNull String productId, boolean purchased) {
        if (purchased) {
            owned.add(productId);
        } else {
            owned.remove(productId);
        }
    }

    // Test hook: whether the phone's store offers billing at all.
    public static void setSupported(boolean supported) {
        InAppBillingService.supported = supported;
    }

    public static boolean isBillingSupported() {
        return supported;
    }

    @Nullable
    public static String getPurchaseToken(@NonNull String productId) {
        return owned.contains(productId) ? "token-" + productId : null;
    }

    // The product's JSON object ({"id", "priceMicros", "currencyCode"}), or null for an unknown id.
    @Nullable
    public static String getProductDetails(@NonNull String productId) {
        try (Reader reader = new InputStreamReader(new FileInputStream(PRODUCTS_FILE), "UTF-8")) {
            for (JsonElement product : JsonParser.parseReader(reader).getAsJsonArray()) {
                if (productId.equals(product.getAsJsonObject().get("id").getAsString())) {
                    return product.toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    public static Intent getBuyIntent(@NonNull String productId, @NonNull String developerPayload) {
        return new Intent(ACTION_BUY)
                .putExtra(EXTRA_PRODUCT_ID, productId)
                .putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload);
    }

    // What the purchase screen started with getBuyIntent's intent returns, with Activity.RESULT_CANCELED.
    @NonNull
    public static Intent getBuyResult(@NonNull Intent buyIntent) {
        return new Intent()
                .putExtra(EXTRA_PRODUCT_ID, buyIntent.getStringExtra(EXTRA_PRODUCT_ID))
                .putExtra(EXTRA_RESPONSE_CODE, RESPONSE_USER_CANCELED);
    }
}
