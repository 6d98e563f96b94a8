/*
 * Boolean setting for one-click connect, kept as "true"/"false" text in the shared settings
 * preferences.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;

public final class OneClickConnectUseCase extends SettingUseCase<OneClickConnectUseCase.Subscriber> {

    public OneClickConnectUseCase(@NonNull SettingsRepository repository, boolean defaultValue) {
        // The default applies only while the key has no stored value.
        super(repository, "one_click_connect", String.valueOf(defaultValue));
    }

    public boolean isOneClickConnect() {
        // Only text equal to "true", ignoring case, counts as true. Null gives false.
        return Boolean.parseBoolean(getValue());
    }

    public void setOneClickConnect(boolean value, boolean byUser) {
        setValue(String.valueOf(value), byUser);
    }

    @Override
    void call(@NonNull Subscriber subscriber, boolean byUser) {
        subscriber.onOneClickConnect(isOneClickConnect(), byUser);
    }

    public interface Subscriber {
        void onOneClickConnect(boolean value, boolean byUser);
    }
}
