/*
 * Holds a single duration from the JSON, 0 when absent.
 */
package com.selrorex.model.config;

public final class VibrationConfig {
    private long duration;

    public long getDuration() {
        return duration;
    }
}
