/*
 * Notifies subscribers when the launch flag is set to true, and notifies each later subscriber at
 * once if the flag is already true. Setting the flag back to false notifies no one.
 */
package com.selrorex.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class LaunchUseCase {

    private final List<Subscriber> subscribers = new ArrayList<>();
    private boolean launch;

    public void setLaunch(boolean launch) {
        this.launch = launch;
        if (launch) {
            // Iterates a copy, so a subscriber can unsubscribe from inside onLaunched.
            for (Subscriber subscriber : new ArrayList<>(subscribers)) {
                subscriber.onLaunched();
            }
        }
    }

    public void subscribe(@NonNull Subscriber subscriber) {
        subscribers.add(subscriber);
        if (launch) {
            subscriber.onLaunched();
        }
    }

    public void unsubscribe(@NonNull Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public interface Subscriber {
        void onLaunched();
    }
}
