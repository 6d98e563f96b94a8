/*
 * Robolectric tests for the settings screen. openSettings clicks the settings menu item, checks
 * that the started intent targets SettingsActivity, builds that activity from it and stores it in
 * settings for the other helpers. row finds a preference view by tag, click taps it and idles the
 * looper, and choose also picks an item in the alert dialog it opens. serve installs a config
 * built from stubs/data/config.json with a given clear hash and language list. The tests use serve
 * to see which user choices survive a config change.
 */
package com.selrorex.app.view;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.android.lib_vpn.Protocol;
import com.android.lib_vpn.VpnState;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrorex.AppInfo;
import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.crypt.Crypt;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.ConfigLocalRepository;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.settings.DefaultLocationUseCase;
import com.selrorex.model.settings.LanguageUseCase;
import com.selrorex.model.settings.ProtocolUseCase;
import com.selrorex.model.settings.VibrateUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;
import com.selrorex.model.user.UserUseCase;

import host.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends Phone {

    private SettingsActivity settings;

    private void openSettings(MainActivity main) {
        // Clearing earlier started activities makes the next call return the activity started by
        // this click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private View row(String key) {
        // Returns null when no row has the tag, which the tests use to check that a row is hidden.
        return settings.getSupportFragmentManager().findFragmentByTag("fragment-settings").getView().findViewWithTag(key);
    }

    private void click(String key) {
        row(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(String key, int item) {
        click(key);
        // Acts on the most recent alert dialog, so the click before must have opened one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int toolbarColour() {
        return ((ColorDrawable) settings.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    // A config like the served one, with another clear hash and language list, arrives.
    private static void serve(String clearHash, String languages) throws Exception {
        // Reads the stub config, then overrides locationsConfig.clearHash and
        // preferences.languages. The result is saved through ConfigLocalRepository into the "test"
        // preferences, and whatever save returns is set as the current config.
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/config.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject preferences = json.getAsJsonObject("preferencesConfig");
        preferences.getAsJsonObject("locationsConfig").addProperty("clearHash", clearHash);
        preferences.add("languages", JsonParser.parseString(languages));
        Provider.get(ConfigUseCase.class).setConfig(new ConfigLocalRepository(new Crypt(),
                RuntimeEnvironment.getApplication().getSharedPreferences("test", 0)).save(json.toString()));
    }

    @Test
    public void freeUserRowsChangeTheirSettings() throws Exception {
        openSettings(launch());
        // A free user gets no default-location row.
        assertNull(row("default_location"));
        click("vibrate");
        assertTrue(Provider.get(VibrateUseCase.class).isVibrate() && Provider.get(VibrateUseCase.class).isByUser());
        // Item 1 is expected to be German. Serving a list that still contains "de" keeps it, while
        // a list without it falls back to "en" and clears the by-user flag.
        choose("language", 1);
        LanguageUseCase language = Provider.get(LanguageUseCase.class);
        serve("2019-06-01", "[\"en\",\"de\"]");
        assertEquals("de", language.getLanguage());
        serve("2019-06-01", "[\"en\",\"ru\"]");
        assertEquals("en", language.getLanguage());
        assertFalse(language.isByUser());

        // The protocol row appears only after OpenVPN is chosen as item 1, and the
        // split-tunnelling row is then hidden; protocol item 1 is TCP.
        assertNull(row("protocol"));
        choose("vpn_client_type", 1);
        assertEquals(VpnClientType.OPEN_VPN, Provider.get(VpnClientTypeUseCase.class).getVpnClientType());
        assertNull(row("split_tunneling"));
        choose("protocol", 1);
        assertEquals(Protocol.TCP, Provider.get(ProtocolUseCase.class).getProtocol());

        // Tapping the version row copies text whose last part is the device id to the clipboard.
        click("version");
        Application app = RuntimeEnvironment.getApplication();
        String copied = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.endsWith("Device ID: " + ((AppInfo) app).getDeviceIdentifier()));
    }

    @Test
    public void oneClickConnectConnectsOnLaunchAndConnectOnBootOnBoot() {
        openSettings(launch());
        // With both toggles on, a second launch must connect by itself. After a disconnect, a
        // BOOT_COMPLETED broadcast sent to the receiver class by name must connect again.
        click("one_click_connect");
        click("connect_on_boot");
        launch();
        waitForState(VpnState.Connected.class);
        Provider.get(VpnClientUseCase.class).disconnect(true);
        waitForState(VpnState.Disconnected.class);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setClassName(RuntimeEnvironment.getApplication(), "com.selrorex.BootReceiver"));
        waitForState(VpnState.Connected.class);
    }

    @Test
    public void clientOptionsLockWhileConnectedAndColoursFollow() {
        openSettings(launch());
        // OpenVPN comes up at once; the first IPsec attempt on a fresh install only fetches the certificate.
        Provider.get(VpnClientTypeUseCase.class).setVpnClientType(VpnClientType.OPEN_VPN, true);
        Provider.get(VpnClientUseCase.class).connect(true);
        waitForState(VpnState.Connected.class);
        // The toolbar colour follows the tunnel state. While connected, the client-type row must
        // open no dialog; after disconnecting it opens one.
        assertEquals(settings.getColor(R.color.settings_toolbar_on), toolbarColour());
        click("vpn_client_type");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Provider.get(VpnClientUseCase.class).disconnect(true);
        waitForState(VpnState.Disconnected.class);
        assertEquals(settings.getColor(R.color.settings_toolbar_off), toolbarColour());
        click("vpn_client_type");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void premiumUserPicksTheDefaultLocation() throws Exception {
        MainActivity main = launch();
        // Marking the backend user PREMIUM and refreshing it unlocks seven locations; the wait
        // makes sure they are loaded before settings shows the default-location row.
        backend.getUser(((AppInfo) RuntimeEnvironment.getApplication()).getDeviceIdentifier()).addProperty("type", "PREMIUM");
        Provider.get(UserUseCase.class).user();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Provider.get(LocationUseCase.class).getLocations().length == 7;
            }
        });
        openSettings(main);
        click("default_location");
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(7, list.getAdapter().getCount());
        // Item 1 is expected to be DE. Serving the same clear hash keeps that choice, while a new
        // hash resets it to US and clears the by-user flag.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        DefaultLocationUseCase defaultLocation = Provider.get(DefaultLocationUseCase.class);
        serve("2019-06-01", "[\"en\"]");
        assertEquals("DE", defaultLocation.getLocation().getCode());
        serve("2020-01-01", "[\"en\"]");
        assertEquals("US", defaultLocation.getLocation().getCode());
        assertFalse(defaultLocation.isByUser());
    }
}
