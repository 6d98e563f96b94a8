/*
 * Boolean setting for the Wi-Fi alert, stored as text and sent to subscribers after each change.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;

public final class WifiAlertUseCase extends SettingUseCase<WifiAlertUseCase.Subscriber> {

    public WifiAlertUseCase(@NonNull SettingsRepository repository, boolean defaultValue) {
        // The default only applies until the key is first written.
        super(repository, "wifi_alert", String.valueOf(defaultValue));
    }

    public boolean isWifiAlert() {
        // Only "true", ignoring case, yields true. Null yields false.
        return Boolean.parseBoolean(getValue());
    }

    public void setWifiAlert(boolean value, boolean byUser) {
        setValue(String.valueOf(value), byUser);
    }

    @Override
    void call(@NonNull Subscriber subscriber, boolean byUser) {
        subscriber.onWifiAlert(isWifiAlert(), byUser);
    }

    public interface Subscriber {
        void onWifiAlert(boolean value, boolean byUser);
    }
}
