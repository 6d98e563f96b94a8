/*
 * Broadcasts events to observers in subscription order. There is no unsubscribe, so an observer
 * stays registered for as long as this object lives.
 */
package com.selrorex.model.events;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class EventUseCase {

    private final List<Observer> observers = new ArrayList<>();

    public void subscribe(@NonNull Observer observer) {
        observers.add(observer);
    }

    public void event(@NonNull Event event) {
        // Delivering from a copy lets an observer subscribe another one mid-delivery; the newcomer
        // receives events from the next call.
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onEvent(event);
        }
    }

    public interface Observer {
        void onEvent(@NonNull Event event);
    }
}
