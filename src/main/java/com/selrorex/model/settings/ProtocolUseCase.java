/*
 * Stores the chosen VPN protocol by its enum name and gives subscribers both the fixed list of
 * protocols and the current choice.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;

import com.android.lib_vpn.Protocol;

public final class ProtocolUseCase extends SettingUseCase<ProtocolUseCase.Subscriber> {

    @NonNull
    private final Protocol[] protocols;

    public ProtocolUseCase(@NonNull SettingsRepository repository, @NonNull Protocol[] protocols, @NonNull Protocol protocol) {
        // Persisting name() ties stored values to the enum constant names.
        super(repository, "protocol", protocol.name());
        this.protocols = protocols;
    }

    @NonNull
    public Protocol getProtocol() {
        // valueOf throws IllegalArgumentException if the stored name matches no current constant.
        return Protocol.valueOf(getValue());
    }

    public void setProtocol(@NonNull Protocol protocol, boolean byUser) {
        setValue(protocol.name(), byUser);
    }

    @Override
    void call(@NonNull Subscriber subscriber, boolean byUser) {
        subscriber.onProtocol(protocols, getProtocol(), byUser);
    }

    public interface Subscriber {
        void onProtocol(@NonNull Protocol[] protocols, @NonNull Protocol protocol, boolean byUser);
    }
}
