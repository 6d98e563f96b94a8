/*
 * On/off switch for Firebase tracking, read through TrackingConfig.
 */
package com.selrorex.model.config;

public final class FirebaseConfig {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
