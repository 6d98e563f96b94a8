/*
 * Builds the Notification that shows VPN status from content text, optional ticker text and a
 * time.
 */
package com.android.lib_vpn;

import android.app.Notification;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface VpnClientDelegate {
    @NonNull
    Notification getVpnStatusNotification(@NonNull String contentText, @Nullable String tickerText, long when);
}
