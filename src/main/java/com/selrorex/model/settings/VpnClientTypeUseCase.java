package com.selrorex.model.settings;

import android.support.annotation.NonNull;

import com.selrorex.model.client.VpnClientType;

import java.util.Arrays;

public final class VpnClientTypeUseCase extends SettingUseCase<VpnClientTypeUseCase.Subscriber> {

    @NonNull
    private VpnClientType[] vpnClientTypes;

    public VpnClientTypeUseCase(@NonNull SettingsRepository repository, @NonNull VpnClientType[] vpnClientTypes,
                                @NonNull VpnClientType vpnClientType) {
        super(repository, "vpn_client_type", vpnClientType.name());
        this.vpnClientTypes = vpnClientTypes;
    }

    // Only a changed list reaches subscribers: each call recreates the VPN client, which then takes the config's IPsec
    // remote id and certificate; an unchanged config must not drop a running connection.
    public void setVpnClientTypes(@NonNull VpnClientType[] vpnClientTypes) {
        if (!Arrays.equals(this.vpnClientTypes, vpnClientTypes)) {
            this.vpnClientTypes = vpnClientTypes;
            setValue(getValue(), isByUser());
        }
    }

    @NonNull
    public VpnClientType getVpnClientType() {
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
