/*
 * Setting for the default location, stored as Gson JSON. The list of offered locations is kept
 * only in memory and handed to subscribers with the choice.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.selrorex.model.application.Location;

public final class DefaultLocationUseCase extends SettingUseCase<DefaultLocationUseCase.Subscriber> {

    private static final Gson GSON = new Gson();

    @Nullable
    private Location[] locations;

    public DefaultLocationUseCase(@NonNull SettingsRepository repository, @Nullable Location[] locations, @Nullable Location location) {
        // Gson writes a null location as the text "null", which getLocation parses back to null.
        super(repository, "default_location", GSON.toJson(location));
        this.locations = locations;
    }

    /**
     * Subscribers are not told. They see the new list on the next setLocation or subscribe.
     */
    public void setLocations(@Nullable Location[] locations) {
        this.locations = locations;
    }

    @Nullable
    public Location getLocation() {
        // Parses the stored JSON on each call, so every caller gets its own Location instance.
        return GSON.fromJson(getValue(), Location.class);
    }

    public void setLocation(@Nullable Location location, boolean byUser) {
        setValue(GSON.toJson(location), byUser);
    }

    @Override
    void call(@NonNull Subscriber subscriber, boolean byUser) {
        subscriber.onDefaultLocation(locations, getLocation(), byUser);
    }

    public interface Subscriber {
        void onDefaultLocation(@Nullable Location[] locations, @Nullable Location defaultLocation, boolean byUser);
    }
}
