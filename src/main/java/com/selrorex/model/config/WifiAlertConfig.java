/*
 * Two intervals in seconds plus the title and message of a Wi-Fi alert. Config holds null for the
 * whole section when the JSON lacks it.
 */
package com.selrorex.model.config;

public final class WifiAlertConfig {
    private long unusedIntervalSeconds;
    private long intervalSeconds;
    private String title;
    private String message;

    public long getUnusedIntervalSeconds() {
        return unusedIntervalSeconds;
    }

    public long getIntervalSeconds() {
        return intervalSeconds;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
