/*
 * Runs a countdown on the main thread. startSessionTimer records a start time and posts a tick.
 * Each tick works out the time left from the config's duration, tells all subscribers, and posts
 * itself again one second later until the timer stops or reaches zero. Disabling stops the timer.
 * Reset restarts the count from now, but only while running with a resettable config. Subscribers
 * receive (0, 0, 0) whenever the timer is not running.
 */
package com.selrorex.model.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class SessionTimerUseCase {
    /**
     * Ticks fire about one second apart.
     */
    private static final long TICK_MILLIS = 1000;

    /**
     * Bound to the main looper, so ticks and subscriber calls run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Subscriber> subscribers = new ArrayList<>();
    @Nullable
    private SessionTimerConfig config;
    private boolean enabled;
    private boolean running;
    /**
     * Taken from elapsedRealtime, which keeps counting during sleep and ignores wall-clock
     * changes.
     */
    private long startMillis;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: duration 60000 with a start 15300 ms ago gives remaining 44700.
            long remaining = getRemainingMillis();
            for (Subscriber subscriber : new ArrayList<>(subscribers)) {
                subscriber.onSessionTimerTick(getDurationMillis(), remaining, getWarningMillis());
            }
            // After the tick that reports 0, no more ticks are posted, but running stays true
            // until stopSessionTimer.
            if (running && remaining > 0) {
                handler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    public void subscribe(@NonNull Subscriber subscriber) {
        subscribers.add(subscriber);
        // A late subscriber gets the current state at once instead of waiting up to a second.
        if (running) {
            subscriber.onSessionTimerTick(getDurationMillis(), getRemainingMillis(), getWarningMillis());
        } else {
            subscriber.onSessionTimerTick(0, 0, 0);
        }
    }

    public void unsubscribe(@NonNull Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * A new config takes effect on the next tick. Nothing is reposted here.
     */
    public void setSessionTimerConfig(@Nullable SessionTimerConfig config) {
        this.config = config;
    }

    /**
     * Enabling does not start the timer. startSessionTimer must still be called.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stopSessionTimer();
        }
    }

    public void startSessionTimer() {
        // Ignored while disabled or already running, so a repeated start neither moves startMillis
        // nor begins a second tick chain.
        if (enabled && !running) {
            running = true;
            startMillis = SystemClock.elapsedRealtime();
            handler.post(tick);
        }
    }

    public void stopSessionTimer() {
        if (running) {
            running = false;
            // The pending tick is removed before the zero update, so no tick can follow it.
            handler.removeCallbacks(tick);
            for (Subscriber subscriber : new ArrayList<>(subscribers)) {
                subscriber.onSessionTimerTick(0, 0, 0);
            }
        }
    }

    public boolean isCanBeReset() {
        // Needs a config. A null config always means no reset.
        return enabled && config != null && config.isResettable();
    }

    public void resetSessionTimer() {
        if (running && isCanBeReset()) {
            startMillis = SystemClock.elapsedRealtime();
            // The pending tick is dropped so that only one chain runs after the reset.
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    private long getDurationMillis() {
        return config != null ? config.getDurationMillis() : 0;
    }

    private long getWarningMillis() {
        return config != null ? config.getWarningMillis() : 0;
    }

    private long getRemainingMillis() {
        // Clamped at 0. With no config the duration is 0, so remaining is always 0.
        return Math.max(0, getDurationMillis() - (SystemClock.elapsedRealtime() - startMillis));
    }

    public interface Subscriber {
        void onSessionTimerTick(long total, long remaining, long warning);
    }
}
