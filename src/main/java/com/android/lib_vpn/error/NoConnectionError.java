/*
 * Error reported when DNS resolution or the reachability check fails.
 */
package com.android.lib_vpn.error;

import com.android.lib_vpn.VpnState;

public final class NoConnectionError extends VpnState.Error {
}
