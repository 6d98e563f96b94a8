/*
 * Boolean setting for connecting at device boot, stored as the text "true" or "false" under its
 * own key.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;

public final class ConnectOnBootUseCase extends SettingUseCase<ConnectOnBootUseCase.Subscriber> {

    public ConnectOnBootUseCase(@NonNull SettingsRepository repository, boolean defaultValue) {
        // The default is turned into text so the base class can return it when nothing has been
        // stored yet.
        super(repository, "connect_on_boot", String.valueOf(defaultValue));
    }

    public boolean isConnectOnBoot() {
        // parseBoolean is true only for "true" in any case. Any other text, or null, reads as
        // false.
        return Boolean.parseBoolean(getValue());
    }

    public void setConnectOnBoot(boolean value, boolean byUser) {
        setValue(String.valueOf(value), byUser);
    }

    @Override
    void call(@NonNull Subscriber subscriber, boolean byUser) {
        subscriber.onConnectOnBoot(isConnectOnBoot(), byUser);
    }

    public interface Subscriber {
        void onConnectOnBoot(boolean value, boolean byUser);
    }
}
