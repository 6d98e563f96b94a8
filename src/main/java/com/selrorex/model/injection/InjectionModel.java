/*
 * Registry of active injections by name. Block injections are looked up when a place asks for its
 * pre or post action. Timer injections start as soon as they are registered and stop when replaced
 * or cleared.
 */
package com.selrorex.model.injection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class InjectionModel {

    /**
     * Keyed by the place name passed to onPreAction and onPostAction.
     */
    private final Map<String, BlockInjection> blockInjections = new HashMap<>();
    private final Map<String, TimerInjection> timerInjections = new HashMap<>();

    public void add(@NonNull String name, @NonNull BlockInjection injection) {
        // A replaced block injection is simply dropped, since block injections have no start or
        // stop.
        blockInjections.put(name, injection);
    }

    public void add(@NonNull String name, @NonNull TimerInjection injection) {
        TimerInjection old = timerInjections.put(name, injection);
        // Stopping the old one before starting the new one keeps two sets of timers from firing
        // under one name.
        if (old != null) {
            old.stop();
        }
        injection.start();
    }

    public void clear() {
        blockInjections.clear();
        for (TimerInjection injection : timerInjections.values()) {
            injection.stop();
        }
        timerInjections.clear();
    }

    /**
     * An unregistered place reports SUCCESS, the same as a registered injection with no pre
     * action.
     */
    public void onPreAction(@NonNull String place, @Nullable BlockInjection.Callback callback) {
        BlockInjection injection = blockInjections.get(place);
        if (injection != null) {
            injection.onPreAction(callback);
        } else if (callback != null) {
            callback.onFinish(place, Injection.Result.SUCCESS);
        }
    }

    public void onPostAction(@NonNull String place) {
        BlockInjection injection = blockInjections.get(place);
        if (injection != null) {
            injection.onPostAction();
        }
    }
}
