/*
 * Google tracking settings within TrackingConfig: an on/off flag, two analytics ids and a
 * custom-dimension index. Only the flag and the main id have setters.
 */
package com.selrorex.model.config;

public final class GoogleConfig {
    private boolean enabled;
    private String analyticsId;
    private String referrerAnalyticsId;
    /**
     * 0 when the JSON omits it.
     */
    private int tagsCustomDimensionIndex;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAnalyticsId() {
        return analyticsId;
    }

    public void setAnalyticsId(String analyticsId) {
        this.analyticsId = analyticsId;
    }

    public String getReferrerAnalyticsId() {
        return referrerAnalyticsId;
    }

    public int getTagsCustomDimensionIndex() {
        return tagsCustomDimensionIndex;
    }
}
