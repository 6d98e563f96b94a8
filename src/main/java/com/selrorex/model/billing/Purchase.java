/*
 * Immutable result of a billing check or a purchase: the product id, the token when there is one,
 * and whether the purchase counts as bought.
 */
package com.selrorex.model.billing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class Purchase {
    private final String id;
    private final String token;
    /**
     * Can be false even with a token, as when onBillingResult receives a response code other than
     * OK.
     */
    private final boolean purchased;

    public Purchase(@NonNull String id, @Nullable String token, boolean purchased) {
        this.id = id;
        this.token = token;
        this.purchased = purchased;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getToken() {
        return token;
    }

    public boolean isPurchased() {
        return purchased;
    }
}
