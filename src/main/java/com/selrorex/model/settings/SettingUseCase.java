/*
 * Shared base for each setting. It reads and writes one preference key through SettingsRepository
 * and falls back to a default. It keeps a subscriber list and calls the subclass hook for every
 * subscriber after each write, and once for a new subscriber right away.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

// Each setting is kept as a string with its by-user flag; subclasses convert the value and call their subscribers.
abstract class SettingUseCase<S> {

    /**
     * The same subscriber can be added twice and will then be called twice.
     */
    private final List<S> subscribers = new ArrayList<>();
    private final SettingsRepository repository;
    private final String key;
    @Nullable
    private final String defaultValue;

    SettingUseCase(@NonNull SettingsRepository repository, @NonNull String key, @Nullable String defaultValue) {
        this.repository = repository;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public void subscribe(@NonNull S subscriber) {
        // The new subscriber gets the current value at once, with the stored by-user flag rather
        // than a fresh one.
        subscribers.add(subscriber);
        call(subscriber, isByUser());
    }

    public void unsubscribe(@NonNull S subscriber) {
        subscribers.remove(subscriber);
    }

    public boolean isByUser() {
        return repository.isByUser(key);
    }

    @Nullable
    final String getValue() {
        // The default comes back whenever the key has never been written, or was written as null.
        return repository.get(key, defaultValue);
    }

    final void setValue(@Nullable String value, boolean byUser) {
        repository.set(key, value, byUser);
        // Iterating over a copy lets a subscriber unsubscribe inside its callback without a
        // ConcurrentModificationException. The value is stored first, so every call sees it.
        for (S subscriber : new ArrayList<>(subscribers)) {
            call(subscriber, byUser);
        }
    }

    /**
     * Subclasses convert the stored text to their own type and call the matching subscriber
     * method.
     */
    abstract void call(@NonNull S subscriber, boolean byUser);
}
