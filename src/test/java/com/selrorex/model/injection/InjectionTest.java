/*
 * Tests injections, the actions the app runs at named places. The first served injection gets a
 * rewarded-video preAction, and the connect switch must only go on once its status passes. A
 * served timer injection opens an offers url on schedule. InjectionModel.onPreAction maps each
 * BlockInjection's action status to a Result, using the statuses it accepts, and makes exactly one
 * callback per place, including places that have no injection.
 */
package com.selrorex.model.injection;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import com.android.lib_vpn.VpnState;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrorex.app.R;
import com.selrorex.app.VpnApplication;
import com.selrorex.arch.Provider;
import com.selrorex.model.ads.AdNetwork;
import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.interstitial.InterstitialModel;
import com.selrorex.model.injection.action.Action;
import com.selrorex.model.injection.action.InterstitialAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InjectionTest extends Phone {

    // A rewarded video at "connect" passing on REWARDED: skipped while the screen is off (the switch goes back off), rewarded -> connects.
    @Test
    public void rewardedVideoDecidesConnect() {
        // Edited before launch, so the first config load already carries the rewarded video;
        // statuses lists the action statuses that count as passing.
        JsonObject pre = backend.getConfig().getAsJsonArray("injections").get(0).getAsJsonObject().getAsJsonObject("preAction");
        pre.add("action", JsonParser.parseString("{type:'rewarded_video',timeoutMillis:5000,providers:{AD_MOB:'rv-unit'}}"));
        pre.add("statuses", JsonParser.parseString("['REWARDED']"));
        CompoundButton button = launch().findViewById(R.id.btn_connect);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the screen off the video is skipped, and SKIPPED is not a listed status, so the
        // connect is refused, the switch stays unchecked and no ad screen starts.
        assertFalse(button.isChecked());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        assertTrue(closeAd());
        // Settled, so that no DNS request is left open when the backend stops.
        waitForState(VpnState.Connected.class);
    }

    // The served "offers" timer opens its url after 600 s, then once an hour later, twice in all.
    @Test
    public void timerInjectionOpensUrl() {
        launch();
        // The served url with the device id appended as device_id.
        String url = "http://offers.vpn-speed.example/deals?app=vpn_speed&device_id="
                + ((VpnApplication) RuntimeEnvironment.getApplication()).getDeviceIdentifier();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(599));
        assertEquals(0, opened(url));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, opened(url));
        // opened consumes the intents it counts, so this 1 is a second, new opening within these
        // three hours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        assertEquals(1, opened(url));
    }

    @Test
    public void blockResultsAndSingleCallback() {
        RuntimeEnvironment.getApplication();
        final List<String> results = new ArrayList<>();
        BlockInjection.Callback callback = new BlockInjection.Callback() {
            @Override
            public void onFinish(String place, Injection.Result result) {
                results.add(place + "=" + result);
            }
        };
        InjectionModel model = new InjectionModel();
        // An accepted status, SKIPPED, gives SUCCESS.
        model.add("in", new BlockInjection("in", new BlockAction(finished(Action.Status.SKIPPED), EnumSet.of(Action.Status.SKIPPED)), null));
        // ERROR is not in the accepted set {SHOWN}, so the result is FAILURE.
        model.add("out", new BlockInjection("out", new BlockAction(finished(Action.Status.ERROR), EnumSet.of(Action.Status.SHOWN)), null));
        // With no action the injection reports SUCCESS straight away.
        model.add("none", new BlockInjection("none", null, null));
        // Finishes on open; the later close must not call back again.
        InterstitialAction ad = new InterstitialAction(Provider.get(InterstitialModel.class), false, true,
                InterstitialAction.ShowBehavior.FINISH_ON_OPEN, false, 0, 0,
                new AdProvider[]{new AdProvider(AdNetwork.Type.AD_MOB, "unit")});
        model.add("ad", new BlockInjection("ad", new BlockAction(ad, EnumSet.of(Action.Status.SHOWN)), null));
        // "missing" was never added, yet onPreAction still calls back with SUCCESS.
        for (String place : new String[]{"in", "out", "none", "missing", "ad"}) {
            model.onPreAction(place, callback);
        }
        assertTrue(closeAd());
        shadowOf(Looper.getMainLooper()).idle();
        // One entry per place, in call order; "ad" reports when the ad opens, so the close that
        // follows adds nothing.
        assertEquals(Arrays.asList("in=SUCCESS", "out=FAILURE", "none=SUCCESS", "missing=SUCCESS", "ad=SUCCESS"), results);
    }

    /**
     * An action that completes synchronously with the given status.
     */
    private static Action finished(final Action.Status status) {
        return new Action() {
            @Override
            public void run(Completion completion) {
                completion.onComplete(status);
            }
        };
    }

    /**
     * Consumes every started activity and counts those whose data matches url exactly.
     */
    private static int opened(String url) {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            count += url.equals(intent.getDataString()) ? 1 : 0;
        }
        return count;
    }
}
