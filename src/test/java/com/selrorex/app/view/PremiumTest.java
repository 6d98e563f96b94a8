/*
 * Robolectric tests for the premium purchase flow. The first opens the premium dialog from the
 * menu, checks the labels of both products and clicks the yearly one. It uses answerPurchase from
 * SessionTimerTest to obtain the purchase intent and logged to check the reported events. The
 * second serves a single premium id and expects the purchase to be for that product. The third
 * marks a month as bought in InAppBillingService and waits for the backend user to become PREMIUM
 * and the main screen to show the premium fragment.
 */
package com.selrorex.app.view;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selrorex.AppInfo;
import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.model.config.ConfigUseCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import host.Phone;

import static com.selrorex.model.timer.SessionTimerTest.answerPurchase;
import static com.selrorex.model.timer.SessionTimerTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PremiumTest extends Phone {

    @Test
    public void premiumDialogOffersBothProductsAndLogsTheCanceledSubscription() {
        final MainActivity activity = launch();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_premium_account));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment premium = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_premium");
                // The fragment must exist and its content layout must be visible, so the button
                // labels below are read only once the content is shown.
                return premium != null && premium.getDialog().findViewById(R.id.layout_content).getVisibility() == View.VISIBLE;
            }
        });
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_premium")).getDialog();
        // The monthly button shows price and currency above the month label; the yearly one shows
        // FREE above the trial label.
        assertEquals("4.99 USD\n" + activity.getString(R.string.month), text(dialog.findViewById(R.id.btn_premium_monthly)));
        assertEquals("FREE\n" + activity.getString(R.string.trial), text(dialog.findViewById(R.id.btn_premium_yearly)));
        dialog.findViewById(R.id.btn_premium_yearly).performClick();
        assertEquals("premium_year", answerPurchase(activity).getStringExtra(InAppBillingService.EXTRA_PRODUCT_ID));
        assertTrue(logged("premium_account_menu"));
        assertTrue(logged("premium_premium_year_show"));
        assertTrue(logged("premium_premium_year_canceled"));
    }

    @Test
    public void theOnlyProductStartsAtOnce() {
        JsonArray ids = new JsonArray();
        ids.add("premium_month");
        // With premiumIds holding only premium_month, the purchase that follows must be for that
        // product.
        backend.getConfig().getAsJsonObject("billingConfig").add("premiumIds", ids);
        final MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_premium_account);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("dialog_premium") == null;
            }
        });
        assertEquals("premium_month", answerPurchase(activity).getStringExtra(InAppBillingService.EXTRA_PRODUCT_ID));
    }

    // The application's 30 s subscription-check interval runs on System.currentTimeMillis, here the phone's clock.
    @Test
    @Config(instrumentedPackages = "com.selrorex.BaseVpnApplication")
    public void boughtPremiumMakesTheUserPremium() {
        // The purchased flag is reset in finally so it does not carry into later tests, even if
        // the wait fails.
        InAppBillingService.setPurchased("premium_month", true);
        try {
            final MainActivity activity = launch();
            // A served config checks the subscriptions at most every 30 s; the app reloads it e.g. on a user type change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            Provider.get(ConfigUseCase.class).loadConfig(true);
            // The user object is read on each poll, so the wait sees its type change to PREMIUM
            // once the app reports the purchase.
            final JsonObject user = backend.getUser(((AppInfo) RuntimeEnvironment.getApplication()).getDeviceIdentifier());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "PREMIUM".equals(user.get("type").getAsString())
                            && activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainPremiumFragment;
                }
            });
        } finally {
            InAppBillingService.setPurchased("premium_month", false);
        }
    }
}
