/*
 * Contract for the persisted app settings, letting callers read and write them without knowing how
 * they are stored.
 */
package com.selrorex.model.application;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IApplicationUseCase {

    long getTotalConnectedTimeSeconds();

    void setTotalConnectedTimeSeconds(long seconds);

    @Nullable
    String getLocationClearHash();

    void setLocationClearHash(@Nullable String hash);

    boolean isIPsecNotInitialized();

    void setIPsecNotInitialized(boolean notInitialized);

    @NonNull
    Rate getRate();

    void setRate(@NonNull Rate rate);

    /**
     * This contract offers no setter for this flag.
     */
    boolean isAddMoreLocations();

    long getApplicationLastShowSeconds();

    void setApplicationLastShowSeconds(long seconds);

    long getWifiAlertLastShowSeconds();

    void setWifiAlertLastShowSeconds(long seconds);
}
