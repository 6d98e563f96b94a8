/*
 * The two supported VPN client kinds, each with a display label returned by the static getLabel.
 */
package com.selrorex.model.client;

import android.support.annotation.NonNull;

public enum VpnClientType {
    OPEN_VPN("OpenVPN"),
    IPSEC("IPsec");

    private final String label;

    VpnClientType(String label) {
        this.label = label;
    }

    @NonNull
    public static String getLabel(@NonNull VpnClientType type) {
        return type.label;
    }
}
