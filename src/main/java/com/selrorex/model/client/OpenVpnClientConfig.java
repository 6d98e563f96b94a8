/*
 * Read-only holder of OpenVPN client settings.
 */
package com.selrorex.model.client;

import com.android.lib_vpn.Protocol;

public final class OpenVpnClientConfig {
    /**
     * Defaults to every protocol the library offers, with UDP preselected.
     */
    private Protocol[] protocols = Protocol.values();
    private Protocol protocol = Protocol.UDP;
    private String userPrefix;

    public Protocol[] getProtocols() {
        return protocols;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public String getUserPrefix() {
        return userPrefix;
    }
}
