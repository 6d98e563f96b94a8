/*
 * Plain holder of the premium and remove-timer product id lists and the active trial id; either
 * list may be null.
 */
package com.selrorex.model.billing;

import android.support.annotation.Nullable;

public final class BillingConfig {
    private String[] premiumIds;
    private String[] removeTimerIds;
    private String activePremiumTrialId;

    @Nullable
    public String[] getPremiumIds() {
        return premiumIds;
    }

    @Nullable
    public String[] getRemoveTimerIds() {
        return removeTimerIds;
    }

    public String getActivePremiumTrialId() {
        return activePremiumTrialId;
    }
}
