/*
 * Starts and stops a group of timer tasks together. InjectionModel calls both methods.
 */
package com.selrorex.model.injection;

import android.support.annotation.NonNull;

public final class TimerInjection {

    private final TimerTask[] tasks;

    public TimerInjection(@NonNull TimerTask[] tasks) {
        this.tasks = tasks;
    }

    void start() {
        for (TimerTask task : tasks) {
            task.start();
        }
    }

    void stop() {
        for (TimerTask task : tasks) {
            task.stop();
        }
    }
}
