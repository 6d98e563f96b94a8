/*
 * Robolectric tests for the alert posted when the phone joins a Wi-Fi network. joinWifi turns the
 * alert setting on and marks a connected Wi-Fi network as active. It then broadcasts the
 * connectivity change and drains the main looper, so any alert is already posted when the caller
 * reads notifications. One test checks that a second join soon after the first posts nothing, and
 * that opening the alert's intent brings the VPN to Connected; the other checks that no alert
 * appears while the app is launched. joinWifi also sets the notifications field, so it must run
 * before that field is read.
 */
package com.selrorex;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.lib_vpn.VpnState;
import com.selrorex.app.AppConfig;
import com.selrorex.app.view.MainActivity;
import com.selrorex.arch.Provider;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;
import com.selrorex.model.settings.WifiAlertUseCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WifiAlertTest extends Phone {

    private NotificationManager notifications;

    private void joinWifi() {
        Application app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Provider.get(WifiAlertUseCase.class).setWifiAlert(true, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The broadcast only queues the receivers; idling the main looper runs them before the
        // caller inspects the notification list.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiAlertOncePerIntervalAndOpeningItConnects() {
        RuntimeEnvironment.getApplication();
        // Blocks until the loaded config is no longer an AppConfig instance, so the client type
        // below is set against a config that has replaced that one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(Provider.get(ConfigUseCase.class).getConfig() instanceof AppConfig);
            }
        });
        // OpenVPN comes up at once; the first IPsec attempt on a fresh install only fetches the certificate.
        Provider.get(VpnClientTypeUseCase.class).setVpnClientType(VpnClientType.OPEN_VPN, true);
        joinWifi();
        // notifications is assigned inside joinWifi, so this read depends on the call just above.
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification alert = posted.get(0);
        assertEquals("Unprotected Wi-Fi", alert.extras.getString(Notification.EXTRA_TITLE));

        // Cancelling empties the shadow list, so an empty list after the second join means that
        // join posted nothing new, not that the old alert was hidden.
        notifications.cancelAll();
        joinWifi();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Starts MainActivity with the intent saved in the alert's PendingIntent, the same intent
        // a tap would deliver; the one-second idle lets delayed main-looper work run before
        // waiting for Connected.
        Robolectric.buildActivity(MainActivity.class, shadowOf(alert.contentIntent).getSavedIntent()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        waitForState(VpnState.Connected.class);
    }

    @Test
    public void noWifiAlertWhileTheAppIsInUse() {
        // The activity is already open when Wi-Fi is joined, so the app counts as in use and the
        // list must stay empty.
        launch();
        joinWifi();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
