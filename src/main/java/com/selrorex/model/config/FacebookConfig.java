/*
 * Facebook tracking settings inside TrackingConfig: an on/off flag and an application id, which
 * the setter accepts as null.
 */
package com.selrorex.model.config;

import android.support.annotation.Nullable;

public final class FacebookConfig {
    private boolean enabled;
    private String applicationId;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(@Nullable String applicationId) {
        this.applicationId = applicationId;
    }
}
