/*
 * Carries the session timer's settings. Only the enabled flag and the remove-timer flow are set by
 * the constructor. Nothing shown assigns the other fields, so a config built this way reports 0
 * and false for them.
 */
package com.selrorex.model.timer;

import com.selrorex.model.client.RemoveTimerFlow;

public final class SessionTimerConfig {
    private boolean enabled;
    private RemoveTimerFlow removeTimerFlow;
    /**
     * SessionTimerUseCase counts down from this value.
     */
    private long durationMillis;
    /**
     * Passed to subscribers on each tick without any change.
     */
    private long warningMillis;
    /**
     * Checked by SessionTimerUseCase before it allows a reset.
     */
    private boolean resettable;

    public SessionTimerConfig(boolean enabled, RemoveTimerFlow removeTimerFlow) {
        this.enabled = enabled;
        this.removeTimerFlow = removeTimerFlow;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public RemoveTimerFlow getRemoveTimerFlow() {
        return removeTimerFlow;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public long getWarningMillis() {
        return warningMillis;
    }

    public boolean isResettable() {
        return resettable;
    }
}
