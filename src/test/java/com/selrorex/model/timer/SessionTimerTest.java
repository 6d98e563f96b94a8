/*
 * Drives the free session timer on a launched MainActivity with Robolectric's main-looper clock.
 * The tests cover the countdown in tv_session_timer, the warning notification, the error state
 * when the session ends and renewing, plus the remove-timer paths through the referrer dialog and
 * through a purchase. Each path is chosen by editing the backend's config or user JSON before or
 * after launch. Purchases go through InAppBillingService and are answered as canceled by
 * answerPurchase, and analytics events are checked in the log under the tag "FA". Changes to
 * InAppBillingService's static state are undone in finally blocks.
 */
package com.selrorex.model.timer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;

import com.android.lib_vpn.VpnState;
import com.android.vending.billing.InAppBillingService;
import com.google.gson.JsonObject;
import com.selrorex.AppInfo;
import com.selrorex.app.R;
import com.selrorex.app.view.MainActivity;
import com.selrorex.app.view.MainTrialFragment;
import com.selrorex.app.view.RemoveTimerReferrerDialog;
import com.selrorex.arch.Provider;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;
import com.selrorex.model.user.UserUseCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.Callable;

import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTimerTest extends Phone {

    @Test
    public void freeSessionCountsDownWarnsAndEnds() {
        MainActivity activity = launch();
        connect(activity);
        // A full 30 minutes right after connecting, allowing 1 s of drift.
        assertEquals(30 * 60, countdown(activity), 1);
        idle(Duration.ofMinutes(10));
        // After 10 minutes, 1200 s remain.
        assertEquals(20 * 60, countdown(activity), 1);
        // Each tick comes a few ms late on Robolectric's clock too, hence the spare seconds.
        idle(Duration.ofMinutes(15).plusSeconds(2));
        // At 25 min 2 s, 5 minutes are left, so the warning formatted with 5 must have been
        // posted.
        String warning = activity.getString(R.string.session_ended_warning, 5);
        boolean warned = false;
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every posted notification is searched, so neither the order nor other notifications
        // matter.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            warned |= warning.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(warned);
        idle(Duration.ofMinutes(5));
        // At about 30 minutes the session ends as a VpnState.Error, and the error view shows the
        // HTML resource as plain text.
        assertTrue(Provider.get(VpnClientUseCase.class).getState() instanceof VpnState.Error);
        assertEquals(Html.fromHtml(activity.getString(R.string.error_free_session_ended)).toString(), text(activity.findViewById(R.id.tv_error)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_premium_account).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_session_timer).getVisibility());
        // The premium button that replaces the timer opens the premium dialog and logs its own
        // event.
        activity.findViewById(R.id.btn_premium_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog_premium") != null);
        assertTrue(logged("premium_account_session_ended_button"));
    }

    @Test
    public void renewRestartsTheSession() {
        MainActivity activity = launch();
        connect(activity);
        idle(Duration.ofMinutes(20));
        // 20 minutes in, 600 s remain, and renewing brings the countdown back to the full 1800 s.
        assertEquals(10 * 60, countdown(activity), 1);
        activity.findViewById(R.id.btn_renew_timer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30 * 60, countdown(activity), 1);
    }

    @Test
    public void trialSessionEndOffersTheTrialProduct() {
        // Also the phone's store without billing: the app reports it, and again after the canceled offer.
        InAppBillingService.setSupported(false);
        try {
            final MainActivity activity = launch();
            // The user turns to TRIAL on the backend; user() reloads it, and the trial screen
            // replacing the content confirms the change before connecting.
            backend.getUser(deviceId()).addProperty("type", "TRIAL");
            Provider.get(UserUseCase.class).user();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainTrialFragment;
                }
            });
            connect(activity);
            // Just past 30 minutes the trial product's purchase is started, then answered as
            // canceled.
            idle(Duration.ofMinutes(30).plusSeconds(2));
            assertEquals("premium_trial", answerPurchase(activity).getStringExtra(InAppBillingService.EXTRA_PRODUCT_ID));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(logged("remove_timer_premium_premium_trial_canceled"));
            assertTrue(logged("billing_not_supported"));
            assertTrue(logged("remove_timer_billing_not_supported"));
        } finally {
            InAppBillingService.setSupported(true);
        }
    }

    @Test
    public void renewWithoutResetOpensTheReferrerFlow() {
        // Set before launch: with resettable false, renewing opens the referrer dialog instead of
        // restarting the session.
        backend.getConfig().getAsJsonObject("sessionTimerConfig").addProperty("resettable", false);
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_renew_timer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog_remove_timer_referrer") instanceof RemoveTimerReferrerDialog);
        // A reloaded config without the session timer takes the remove-timer button away.
        backend.getConfig().getAsJsonObject("sessionTimerConfig").addProperty("enabled", false);
        // Reloads the config so the disabled timer reaches the screen.
        Provider.get(ConfigUseCase.class).loadConfig(true);
        final View removeTimer = activity.findViewById(R.id.btn_remove_timer);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return removeTimer.getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void purchaseFlowStartsTheRemoveTimerPurchase() {
        // The PURCHASE flow makes the remove-timer button start the purchase of the "remove_timer"
        // product.
        backend.getConfig().getAsJsonObject("sessionTimerConfig").addProperty("removeTimerFlow", "PURCHASE");
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_remove_timer).performClick();
        assertEquals("remove_timer", answerPurchase(activity).getStringExtra(InAppBillingService.EXTRA_PRODUCT_ID));
        assertTrue(logged("remove_timer_purchase_remove_timer_canceled"));
    }

    @Test
    public void boughtRemoveTimerTurnsTheTimerOff() {
        // Marked bought before launch and cleared in finally, so no other test sees it.
        InAppBillingService.setPurchased("remove_timer", true);
        try {
            final MainActivity activity = launch();
            final JsonObject user = backend.getUser(deviceId());
            Provider.get(VpnClientTypeUseCase.class).setVpnClientType(VpnClientType.OPEN_VPN, true);
            activity.findViewById(R.id.btn_connect).performClick();
            // Once connected the purchase is reported; the config it reloads then replaces the client.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Called on every poll to dismiss any interstitial holding up the connect.
                    closeAd();
                    // The backend sets timerEnabled to false once a reported purchase is marked
                    // purchased.
                    return !user.get("timerEnabled").getAsBoolean();
                }
            });
            assertFalse(Provider.get(UserUseCase.class).getUser().isTimerEnabled());
            assertEquals(View.GONE, activity.findViewById(R.id.layout_session_timer).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.btn_remove_timer).getVisibility());
        } finally {
            InAppBillingService.setPurchased("remove_timer", false);
        }
    }

    // Taps the switch on OpenVPN (IPsec first fetches its certificate), closes the "connect" interstitial.
    private static void connect(MainActivity activity) {
        Provider.get(VpnClientTypeUseCase.class).setVpnClientType(VpnClientType.OPEN_VPN, true);
        activity.findViewById(R.id.btn_connect).performClick();
        waitForState(VpnState.Connected.class);
    }

    // Answers the purchase screen as the stand-in does (canceled), skipping other started screens; returns its intent.
    public static Intent answerPurchase(Activity activity) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (!InAppBillingService.ACTION_BUY.equals(started.intent.getAction()));
        // Delivers a canceled result with the extras getBuyResult builds for that intent, then
        // runs what it posts.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, InAppBillingService.getBuyResult(started.intent));
        shadowOf(Looper.getMainLooper()).idle();
        return started.intent;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The application is cast to AppInfo, which supplies the device id the backend keys users by.
     */
    private static String deviceId() {
        return ((AppInfo) RuntimeEnvironment.getApplication()).getDeviceIdentifier();
    }

    // The seconds tv_session_timer counts down from ("hh:mm:ss"); Robolectric's clock may have moved a few ms.
    private static int countdown(MainActivity activity) {
        // For example, "00:20:00" gives 0 * 3600 + 20 * 60 + 0 = 1200 s.
        String[] parts = text(activity.findViewById(R.id.tv_session_timer)).split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /**
     * Looks for a log message under the tag "FA" starting with "event", the name and a space; the
     * space keeps "remove_timer" from matching "remove_timer_purchase".
     */
    public static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            if (item.msg.startsWith("event " + event + " ")) {
                return true;
            }
        }
        return false;
    }
}
