/*
 * Stores the chosen VPN client type by enum name. It also holds a replaceable list of available
 * types that subscribers receive with the choice.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;

import com.selrorex.model.client.VpnClientType;

public final class VpnClientTypeUseCase extends SettingUseCase<VpnClientTypeUseCase.Subscriber> {

    @NonNull
    private VpnClientType[] vpnClientTypes;

    public VpnClientTypeUseCase(@NonNull SettingsRepository repository, @NonNull VpnClientType[] vpnClientTypes,
                                @NonNull VpnClientType vpnClientType) {
        super(repository, "vpn_client_type", vpnClientType.name());
        this.vpnClientTypes = vpnClientTypes;
    }

    public void setVpnClientTypes(@NonNull VpnClientType[] vpnClientTypes) {
        this.vpnClientTypes = vpnClientTypes;
        // Writes back the current value and flag unchanged only to push the new list to
        // subscribers. As a side effect, a value that was only the default becomes stored
        // explicitly.
        setValue(getValue(), isByUser());
    }

    @NonNull
    public VpnClientType getVpnClientType() {
        // A stored name that matches no constant makes valueOf throw IllegalArgumentException.
        return VpnClientType.valueOf(getValue());
    }

    public void setVpnClientType(@NonNull VpnClientType vpnClientType, boolean byUser) {
        setValue(vpnClientType.name(), byUser);
    }

    @Override
    void call(@NonNull Subscriber subscriber, boolean byUser) {
        subscriber.onVpnClientType(vpnClientTypes, getVpnClientType(), byUser);
    }

    public interface Subscriber {
        void onVpnClientType(@NonNull VpnClientType[] vpnClientTypes, @NonNull VpnClientType vpnClientType, boolean byUser);
    }
}
