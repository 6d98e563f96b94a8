/*
 * Exercises the ads layer on a launched MainActivity. A BannerSubscriber records what IAdsUseCase
 * hands out. The backend's config and user JSON are edited to steer each test to the free or the
 * premium path. AdsMonitor's show window is driven by moving Robolectric's main-looper clock
 * forward, with no activity involved.
 */
package com.selrorex.model.ads;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.lib_vpn.VpnState;
import com.selrorex.app.R;
import com.selrorex.app.VpnApplication;
import com.selrorex.app.view.DisconnectDialog;
import com.selrorex.app.view.MainActivity;
import com.selrorex.arch.Provider;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import host.Phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends Phone {

    /**
     * Slot 0 holds the main-screen banner and slot 1 the disconnect-dialog banner, each as last
     * passed to onBanners, so a later call with nulls clears them.
     */
    private final IBannerAdView[] banners = new IBannerAdView[2];
    private final IAdsUseCase.BannerSubscriber subscriber = new IAdsUseCase.BannerSubscriber() {
        @Override
        public void onBanners(IBannerAdView banner, IBannerAdView disconnectBanner) {
            banners[0] = banner;
            banners[1] = disconnectBanner;
        }
    };

    // The free screen shows the config's banner; switching off asks in the dialog that shows the disconnect banner.
    @Test
    public void bannersForFreeUser() {
        // Edited before launch, so the app's first config load already picks OpenVPN.
        backend.getConfig().getAsJsonObject("vpnClientsConfig").addProperty("vpnClientType", "OPEN_VPN");
        MainActivity activity = launch();
        Provider.get(IAdsUseCase.class).subscribe(subscriber);
        // No idling happens before this check, so subscribe must deliver the current banners at
        // once.
        assertTrue(banners[0].isLoaded());
        assertSame(activity.findViewById(R.id.banner_content), banners[0].banner().getParent());
        View button = activity.findViewById(R.id.btn_connect);
        // The served "connect" injection shows the preloaded interstitial before connecting.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still disconnected, because the interstitial shown on the click holds the connect back
        // until closeAd dismisses it.
        assertTrue(VpnState.isDisconnected(Provider.get(VpnClientUseCase.class).getState()));
        assertTrue(closeAd());
        waitForState(VpnState.Connected.class);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A click while connected opens the disconnect dialog instead of switching off at once.
        DisconnectDialog dialog = (DisconnectDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_disconnect");
        assertTrue(banners[1].isLoaded());
        // The disconnect banner sits inside the dialog's window, so its root view is the dialog's
        // decor view rather than the activity's.
        assertSame(dialog.getDialog().getWindow().getDecorView(), banners[1].banner().getRootView());
    }

    @Test
    public void noBannersForPremiumUser() {
        launch();
        Provider.get(IAdsUseCase.class).subscribe(subscriber);
        // The user turns premium on the backend only after subscribing; user() reloads it, and the
        // subscriber must then be called again with no banners.
        backend.getUser(((VpnApplication) RuntimeEnvironment.getApplication()).getDeviceIdentifier()).addProperty("type", "PREMIUM");
        Provider.get(UserUseCase.class).user();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled until the reload has landed and both banner slots have been cleared.
                return UserType.isPremium(Provider.get(UserUseCase.class).getUser().getType())
                        && banners[0] == null && banners[1] == null;
            }
        });
    }

    @Test
    public void monitorIntervalCoverAndScreenOff() {
        Application app = RuntimeEnvironment.getApplication();
        AdsMonitor monitor = new AdsMonitor(app);
        monitor.setIntervalMillis(60000);
        // A 60 s gap between ads, and a 3 s cover time for an ad that never reports closing.
        monitor.setCoverDurationMillis(3000);
        assertTrue(monitor.canShow());
        // Never closed: the ad counts as gone after the cover time.
        monitor.onOpened();
        // Opened at 0 and never closed counts as ending at 3000 ms, so the next ad is allowed at
        // 3000 + 60000 = 63000 ms, and 62999 ms still blocks.
        advance(62999);
        assertFalse(monitor.canShow());
        advance(1);
        assertTrue(monitor.canShow());
        monitor.onOpened();
        advance(10000);
        monitor.onClosed();
        // Closed 10 s after opening; the gap counts from the close, so 59999 ms later still blocks
        // and one more ms allows.
        advance(59999);
        assertFalse(monitor.canShow());
        advance(1);
        assertTrue(monitor.canShow());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // A zero-length idle runs the queued broadcast, so the monitor sees the screen go off.
        advance(0);
        assertFalse(monitor.canShow());
        // The screen-off block only holds while showing on screen off is disabled.
        monitor.setShowOnScreenOff(true);
        assertTrue(monitor.canShow());
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
