/*
 * User preference defaults from the served config. The locations and vibration sections are
 * created up front, so their getters return objects even when the JSON omits them. The language
 * fields are nullable, and the booleans are false when missing.
 */
package com.selrorex.model.config;

import android.support.annotation.Nullable;

public final class PreferencesConfig {
    private boolean oneClickConnect;
    private boolean connectOnBoot;
    /**
     * Created eagerly so that getLocationsConfig never starts out null.
     */
    private LocationsConfig locationsConfig = new LocationsConfig();
    private String[] languages;
    private String language;
    private VibrationConfig vibrationConfig = new VibrationConfig();

    public boolean isOneClickConnect() {
        return oneClickConnect;
    }

    public boolean isConnectOnBoot() {
        return connectOnBoot;
    }

    public LocationsConfig getLocationsConfig() {
        return locationsConfig;
    }

    @Nullable
    public String[] getLanguages() {
        return languages;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    public VibrationConfig getVibrationConfig() {
        return vibrationConfig;
    }
}
