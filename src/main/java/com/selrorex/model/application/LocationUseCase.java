/*
 * Holds the offered locations and the chosen one, saves the choice as JSON, and pushes both to
 * subscribers whenever either changes. A list change that no longer offers the current choice
 * clears it.
 */
package com.selrorex.model.application;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LocationUseCase {

    private static final String KEY_LOCATION = "location";

    private final List<Subscriber> subscribers = new ArrayList<>();
    private final Gson gson = new Gson();
    private final ApplicationRepository repository;
    @Nullable
    private Location[] locations;
    @Nullable
    private Location location;

    public LocationUseCase(@NonNull ApplicationRepository repository, @Nullable Location[] locations, @Nullable Location location) {
        this.repository = repository;
        this.locations = locations;
        String json = repository.getString(KEY_LOCATION);
        // A stored choice wins over the passed default even if the list no longer offers it; it is
        // only checked against the list when setLocations runs.
        this.location = json != null ? gson.fromJson(json, Location.class) : location;
    }

    @Nullable
    public Location getLocation() {
        return location;
    }

    public void setLocation(@Nullable Location location) {
        this.location = location;
        // A null choice removes the key, so the next construction falls back to the default that
        // is passed in.
        repository.putString(KEY_LOCATION, location != null ? gson.toJson(location) : null);
        notifySubscribers();
    }

    @Nullable
    public Location[] getLocations() {
        return locations;
    }

    public void setLocations(@Nullable Location[] locations) {
        // With a null list the current choice is kept, since there is nothing to check it against;
        // the contains check relies on Location.equals, which compares code and address.
        this.locations = locations;
        // A location the new list does not offer (a full location after becoming free) is dropped.
        if (location != null && locations != null && !Arrays.asList(locations).contains(location)) {
            setLocation(null);
        } else {
            // In the drop branch setLocation notifies subscribers itself, so they hear about the
            // change exactly once either way.
            notifySubscribers();
        }
    }

    public void subscribe(@NonNull Subscriber subscriber) {
        subscribers.add(subscriber);
        // A new subscriber gets the current list and choice at once.
        subscriber.onLocation(locations, location);
    }

    public void unsubscribe(@NonNull Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    private void notifySubscribers() {
        // Iterates over a copy, so a subscriber may unsubscribe, or add another subscriber, from
        // inside its callback.
        for (Subscriber subscriber : new ArrayList<>(subscribers)) {
            subscriber.onLocation(locations, location);
        }
    }

    public interface Subscriber {
        void onLocation(@Nullable Location[] locations, @Nullable Location location);
    }
}
