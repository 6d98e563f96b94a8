// Stand-in for the OpenVPN tunnel of the device (ics-openvpn's VpnService): it reports the states a tunnel would, sends nothing.
package de.blinkt.openvpn;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_vpn.Protocol;
import com.android.lib_vpn.VpnState;

import tunnel.TunnelStandIn;

public final class OpenVpnClient extends TunnelStandIn {
    private Protocol protocol;
    private String port;

    public OpenVpnClient(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    protected VpnState.Error getConnectError() {
        return null;
    }

    @NonNull
    @Override
    protected String getDescription() {
        return ":" + port + " " + protocol;
    }

    public void setPort(@Nullable String port) {
        this.port = port;
    }

    public void setProtocol(@NonNull Protocol protocol) {
        this.protocol = protocol;
    }
}
