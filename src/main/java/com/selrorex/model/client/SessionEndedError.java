/*
 * A VPN error state that carries a total given at construction.
 */
package com.selrorex.model.client;

import com.android.lib_vpn.VpnState;

public final class SessionEndedError extends VpnState.Error {
    private final long total;

    public SessionEndedError(long total) {
        this.total = total;
    }
}
