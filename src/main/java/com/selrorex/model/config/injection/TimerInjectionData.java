package com.selrorex.model.config.injection;

import android.support.annotation.Nullable;

/**
 * Served injection of type "timer": its scheduled tasks, null when the key is absent.
 */
public final class TimerInjectionData extends InjectionData {

    private TimerInjectionTaskData[] tasks;

    @Nullable
    public TimerInjectionTaskData[] getTasks() {
        return tasks;
    }
}
