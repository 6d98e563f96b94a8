/*
 * Boolean setting for vibration, persisted as "true"/"false" text through the shared base class.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;

public final class VibrateUseCase extends SettingUseCase<VibrateUseCase.Subscriber> {

    public VibrateUseCase(@NonNull SettingsRepository repository, boolean defaultValue) {
        // Used only until a value is first stored under this key.
        super(repository, "vibrate", String.valueOf(defaultValue));
    }

    public boolean isVibrate() {
        // Null or unexpected text parses as false.
        return Boolean.parseBoolean(getValue());
    }

    public void setVibrate(boolean value, boolean byUser) {
        setValue(String.valueOf(value), byUser);
    }

    @Override
    void call(@NonNull Subscriber subscriber, boolean byUser) {
        subscriber.onVibrate(isVibrate(), byUser);
    }

    public interface Subscriber {
        void onVibrate(boolean value, boolean byUser);
    }
}
