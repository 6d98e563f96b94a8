/*
 * Maps each persisted app setting onto its own key in ApplicationRepository: the total connected
 * time, the location clear hash, the IPsec flag, the rating state and two last-show times. Each
 * getter falls back to the repository's default when its key was never written.
 */
package com.selrorex.model.application;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class ApplicationUseCase implements IApplicationUseCase {

    /**
     * These key names are what is stored on the device, so renaming one loses the value already
     * saved on existing installs.
     */
    private static final String KEY_TOTAL_CONNECTED_TIME = "total_connected_time_seconds";
    private static final String KEY_LOCATION_CLEAR_HASH = "location_clear_hash";
    private static final String KEY_IPSEC_NOT_INITIALIZED = "ipsec_not_initialized";
    private static final String KEY_RATE = "rate";
    private static final String KEY_ADD_MORE_LOCATIONS = "add_more_locations";
    /**
     * Both last-show values read 0 until they are first stored.
     */
    private static final String KEY_APPLICATION_LAST_SHOW = "application_last_show_seconds";
    private static final String KEY_WIFI_ALERT_LAST_SHOW = "wifi_alert_last_show_seconds";

    private final ApplicationRepository repository;

    public ApplicationUseCase(@NonNull ApplicationRepository repository) {
        this.repository = repository;
    }

    @Override
    public long getTotalConnectedTimeSeconds() {
        // Reads 0 until the total is first stored.
        return repository.getLong(KEY_TOTAL_CONNECTED_TIME);
    }

    @Override
    public void setTotalConnectedTimeSeconds(long seconds) {
        repository.putLong(KEY_TOTAL_CONNECTED_TIME, seconds);
    }

    @Nullable
    @Override
    public String getLocationClearHash() {
        return repository.getString(KEY_LOCATION_CLEAR_HASH);
    }

    @Override
    public void setLocationClearHash(@Nullable String hash) {
        // Passing null clears the stored hash.
        repository.putString(KEY_LOCATION_CLEAR_HASH, hash);
    }

    @Override
    public boolean isIPsecNotInitialized() {
        // Reads false until the flag is first set.
        return repository.getBoolean(KEY_IPSEC_NOT_INITIALIZED);
    }

    @Override
    public void setIPsecNotInitialized(boolean notInitialized) {
        repository.putBoolean(KEY_IPSEC_NOT_INITIALIZED, notInitialized);
    }

    @NonNull
    @Override
    public Rate getRate() {
        // The rating is stored as the enum name, and with nothing stored the result is NONE. A
        // stored name that matches no constant makes valueOf throw IllegalArgumentException, so
        // renaming a Rate constant breaks reading values saved earlier.
        String rate = repository.getString(KEY_RATE);
        return rate != null ? Rate.valueOf(rate) : Rate.NONE;
    }

    @Override
    public void setRate(@NonNull Rate rate) {
        repository.putString(KEY_RATE, rate.name());
    }

    @Override
    public boolean isAddMoreLocations() {
        // The key is only read in this class, so it stays false unless something else writes it.
        return repository.getBoolean(KEY_ADD_MORE_LOCATIONS);
    }

    @Override
    public long getApplicationLastShowSeconds() {
        return repository.getLong(KEY_APPLICATION_LAST_SHOW);
    }

    @Override
    public void setApplicationLastShowSeconds(long seconds) {
        repository.putLong(KEY_APPLICATION_LAST_SHOW, seconds);
    }

    @Override
    public long getWifiAlertLastShowSeconds() {
        return repository.getLong(KEY_WIFI_ALERT_LAST_SHOW);
    }

    @Override
    public void setWifiAlertLastShowSeconds(long seconds) {
        repository.putLong(KEY_WIFI_ALERT_LAST_SHOW, seconds);
    }
}
