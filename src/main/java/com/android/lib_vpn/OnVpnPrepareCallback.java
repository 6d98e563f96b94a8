/*
 * Receives the outcome of VpnPrepareActivity.prepare: consent granted or not.
 */
package com.android.lib_vpn;

public interface OnVpnPrepareCallback {
    void onVpnInterrupted();

    void onVpnPrepared();
}
