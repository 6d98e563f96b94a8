/*
 * Boolean setting for split tunneling, stored as text and given to subscribers along with whether
 * a user changed it.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;

public final class SplitTunnelingUseCase extends SettingUseCase<SplitTunnelingUseCase.Subscriber> {

    public SplitTunnelingUseCase(@NonNull SettingsRepository repository, boolean defaultValue) {
        // The default is stored as text so it can pass through the shared string-based fallback.
        super(repository, "split_tunneling", String.valueOf(defaultValue));
    }

    public boolean isSplitTunneling() {
        // Anything other than "true" in any case, including null, reads as false.
        return Boolean.parseBoolean(getValue());
    }

    public void setSplitTunneling(boolean value, boolean byUser) {
        setValue(String.valueOf(value), byUser);
    }

    @Override
    void call(@NonNull Subscriber subscriber, boolean byUser) {
        subscriber.onSplitTunneling(isSplitTunneling(), byUser);
    }

    public interface Subscriber {
        void onSplitTunneling(boolean value, boolean byUser);
    }
}
