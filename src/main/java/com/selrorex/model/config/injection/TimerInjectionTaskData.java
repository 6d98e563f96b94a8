/*
 * Served schedule for one timer task: a first delay and a period in seconds, a run count and the
 * action to run.
 */
package com.selrorex.model.config.injection;

import android.support.annotation.Nullable;

import com.selrorex.model.config.injection.action.ActionData;

public final class TimerInjectionTaskData {

    private long delaySeconds;
    private long periodSeconds;
    private int execTimes;
    /**
     * Resolved to a concrete subclass by the ActionData adapter.
     */
    private ActionData action;

    public long getDelaySeconds() {
        return delaySeconds;
    }

    public long getPeriodSeconds() {
        return periodSeconds;
    }

    public int getExecTimes() {
        return execTimes;
    }

    @Nullable
    public ActionData getAction() {
        return action;
    }
}
