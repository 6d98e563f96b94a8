/*
 * Location settings inside PreferencesConfig: a hash string and a default location, both null when
 * absent from the JSON.
 */
package com.selrorex.model.config;

import com.selrorex.model.application.Location;

public final class LocationsConfig {
    private String clearHash;
    private Location defaultLocation;

    public String getClearHash() {
        return clearHash;
    }

    public Location getDefaultLocation() {
        return defaultLocation;
    }
}
