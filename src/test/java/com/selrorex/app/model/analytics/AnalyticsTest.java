/*
 * A Robolectric test that buys a premium month through the premium dialog and checks which
 * analytics hits reach the log, then opens settings and counts screen views. Hits are read back
 * from ShadowLog under the tags "FA" and "GAv4". count tallies the entries whose message contains
 * every given fragment, so each assertion pins down one event with its parameters. The first wait
 * makes sure the purchase has been logged before the exact counts are asserted.
 */
package com.selrorex.app.model.analytics;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.facebook.FacebookSdk;
import com.google.gson.JsonParser;
import com.selrorex.app.R;
import com.selrorex.app.view.MainActivity;
import com.selrorex.app.view.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnalyticsTest extends Phone {

    // A bought premium month: events reach Firebase and both Google trackers with the tags; the purchase carries price and currency.
    @Test
    public void purchaseAndScreenReachTrackers() {
        // Adds a facebookConfig section to the served tracking config before launch, so the
        // Facebook SDK is set up with the given application id that the next assertion reads back.
        backend.getConfig().getAsJsonObject("trackingConfig")
                .add("facebookConfig", JsonParser.parseString("{enabled:true,applicationId:'1234567890'}"));
        final MainActivity activity = launch();
        assertEquals("1234567890", FacebookSdk.getApplicationId());
        shadowOf(activity).clickMenuItem(R.id.menu_premium_account);
        // A one-element array lets the anonymous Callable hand the found button back out, since it
        // can only capture effectively final locals.
        final View[] monthly = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_premium");
                // The fragment may not be attached yet, and null is then treated as not ready; the
                // button must also be shown before the wait ends.
                monthly[0] = dialog == null ? null : dialog.getDialog().findViewById(R.id.btn_premium_monthly);
                return monthly[0] != null && monthly[0].isShown();
            }
        });
        monthly[0].performClick();
        // The click starts the billing activity for a result; the test answers it with RESULT_OK,
        // a product id, a token and an OK response code, which the app then reports.
        Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(buy, Activity.RESULT_OK, new Intent()
                .putExtra(InAppBillingService.EXTRA_PRODUCT_ID, "premium_month")
                .putExtra(InAppBillingService.EXTRA_PURCHASE_TOKEN, "token-1")
                .putExtra(InAppBillingService.EXTRA_RESPONSE_CODE, InAppBillingService.RESPONSE_OK));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly one purchase event carrying currency, price and the token as
                // transaction id, so the fixed counts below run only after the purchase has been
                // logged.
                return count("FA", "event ecommerce_purchase", "currency=USD", "value=4.99", "transaction_id=token-1") == 1;
            }
        });
        assertEquals(1, count("FA", "event premium_premium_month_purchased", "tags=organic"));
        // Each of the two tracking ids must receive both the menu event and the purchase event,
        // with "organic" in custom dimension 1.
        for (String tid : new String[]{"&tid=UA-0000000-1", "&tid=UA-0000000-2"}) {
            assertEquals(1, count("GAv4", tid, "&ea=premium_account_menu", "&ec=premium", "&cd1=organic"));
            assertEquals(1, count("GAv4", tid, "&ea=premium_premium_month_purchased", "&cd1=organic"));
        }
        // The purchase action with currency, price, product id and transaction id must reach the
        // first tracking id; the next line shows that it appears in exactly one GAv4 hit.
        assertEquals(1, count("GAv4", "&pa=purchase", "&ea=premium_premium_month_purchased", "&tid=UA-0000000-1", "&cu=USD", "&pr1pr=4.99", "&pr1id=premium_month", "&ti=token-1"));
        assertEquals(1, count("GAv4", "&pa=purchase"));

        Robolectric.buildActivity(SettingsActivity.class).setup();
        // count spans every GAv4 entry regardless of tracking id, so 2 means two matching
        // screenview hits in total.
        assertEquals(2, count("GAv4", "&t=screenview", "&cd=SettingsView"));
    }

    /**
     * Example: count("GAv4", "&pa=purchase") counts every GAv4 entry containing that fragment.
     * With no parts, all stays true and every entry under the tag counts.
     */
    private static int count(String tag, String... parts) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                // Using &= keeps checking after a miss instead of breaking, but the result is the
                // same: one missing part makes the entry not count.
                all &= item.msg.contains(part);
            }
            count += all ? 1 : 0;
        }
        return count;
    }
}
