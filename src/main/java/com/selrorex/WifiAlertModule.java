/*
 * Listens for connectivity broadcasts from construction on. While the Wi-Fi alert setting is on,
 * it calls onWifiConnected when the active network is connected Wi-Fi.
 */
package com.selrorex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.settings.WifiAlertUseCase;

final class WifiAlertModule extends BroadcastReceiver {

    private final ApplicationDelegate delegate;
    private final WifiAlertUseCase wifiAlertUseCase;

    WifiAlertModule(BaseVpnApplication application, ConfigUseCase configUseCase, WifiAlertUseCase wifiAlertUseCase) {
        this.delegate = application;
        this.wifiAlertUseCase = wifiAlertUseCase;
        application.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registration reports the network the app started on, not a new connection.
        if (isInitialStickyBroadcast() || !wifiAlertUseCase.isWifiAlert()) {
            return;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null; disconnects and non-Wi-Fi networks are ignored, and each
        // new Wi-Fi connection fires again.
        if (info != null && info.isConnected() && ConnectivityManager.TYPE_WIFI == info.getType()) {
            delegate.onWifiConnected();
        }
    }
}
