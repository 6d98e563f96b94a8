/*
 * Read-only settings for checking the IP address, filled from the JSON. Config.getIpAddressCheck
 * returns null when the section is missing.
 */
package com.selrorex.model.config;

public final class IpAddressCheck {
    private boolean enabled;
    private String url;
    private long delayMillis;
    private long connectTimeoutMillis;
    private long repeatIntervalMillis;
    /**
     * This and the other numeric fields are 0 when their keys are missing, and enabled is false.
     */
    private int repeatMaxCount;

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public long getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public long getRepeatIntervalMillis() {
        return repeatIntervalMillis;
    }

    public int getRepeatMaxCount() {
        return repeatMaxCount;
    }
}
