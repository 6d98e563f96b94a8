// Stand-in for the IPsec tunnel of the device (strongSwan's VpnService): it reports the states a tunnel would, sends nothing.
package org.strongswan.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.CertificateError;

import tunnel.TunnelStandIn;

public final class StrongswanVpnClient extends TunnelStandIn {
    private String remoteId;
    private boolean splitTunneling;

    public StrongswanVpnClient(@NonNull Context context) {
        super(context);
    }

    // Without the CA certificate as its profile the tunnel cannot authenticate the server.
    @Nullable
    @Override
    protected VpnState.Error getConnectError() {
        return TextUtils.isEmpty(profile) ? new CertificateError() : null;
    }

    @NonNull
    @Override
    protected String getDescription() {
        return " as " + remoteId + (splitTunneling ? ", split tunnelling" : "");
    }

    public void setRemoteId(@Nullable String remoteId) {
        this.remoteId = remoteId;
    }

    public void setSplitTunneling(boolean splitTunneling) {
        this.splitTunneling = splitTunneling;
    }
}
