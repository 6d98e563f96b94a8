/*
 * Robolectric tests for connecting from the main screen. They cover the free fragment shown at
 * launch, OpenVPN and IPsec connections with their status notification and tunnel fields, and
 * failure cases that leave an error under the connect switch. Tests drive the UI through connect,
 * which clicks the switch and waits until the VPN state is either Connected or an Error. The
 * results are read back by tunnel, which takes a private field of the current VPN client by
 * reflection, and by statusText, which reads notification id 1. createApp runs before every test
 * and sets app and vpn, which the helpers rely on.
 */
package com.selrorex.app.view;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.lib_vpn.Protocol;
import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.CertificateError;
import com.android.lib_vpn.error.EmptyCredentialsError;
import com.android.lib_vpn.error.NotInitializedError;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.model.application.IApplicationUseCase;
import com.selrorex.model.application.Location;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.settings.ProtocolUseCase;
import com.selrorex.model.settings.SplitTunnelingUseCase;
import com.selrorex.model.settings.VibrateUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;
import com.selrorex.model.user.UserUseCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.concurrent.Callable;

import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends Phone {

    private Application app;
    private VpnClientUseCase vpn;

    @Before
    public void createApp() {
        app = RuntimeEnvironment.getApplication();
        vpn = Provider.get(VpnClientUseCase.class);
    }

    @Test
    public void launchShowsTheFreeScreen() {
        MainActivity activity = launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFreeFragment);
        assertEquals("United States", text(activity.findViewById(R.id.btn_location)));
        assertFalse(connectSwitch(activity).isChecked());

        // A served config without its optional tracking section: requests still go out, without tags.
        backend.getConfig().add("trackingConfig", JsonNull.INSTANCE);
        // The wait ends only once the reloaded config reports no tracking section, so the user
        // request after it runs against that config rather than the one loaded at launch.
        Provider.get(ConfigUseCase.class).loadConfig(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Provider.get(ConfigUseCase.class).getConfig().getTrackingConfig() == null;
            }
        });
        Provider.get(UserUseCase.class).user();
    }

    @Test
    public void openVpnConnectsAndDisconnects() throws Exception {
        // Client type, protocol and vibration are set before launch, so the first connection uses
        // OpenVPN over TCP. The VIBRATE permission lets the shadow vibrator record the 300 ms
        // checked below.
        Provider.get(VpnClientTypeUseCase.class).setVpnClientType(VpnClientType.OPEN_VPN, true);
        Provider.get(ProtocolUseCase.class).setProtocol(Protocol.TCP, true);
        Provider.get(VibrateUseCase.class).setVibrate(true, true);
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE);
        MainActivity activity = launch();
        connect(activity);
        assertTrue(connectSwitch(activity).isChecked());
        // The status names the address, port and protocol; TCP here follows the protocol chosen
        // above.
        assertEquals("Connected to 192.0.2.10:591 TCP", statusText());
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Spanned title = (Spanned) ((TextView) activity.findViewById(R.id.toolbar_title)).getText();
        // The character span from 3 to 4 of the toolbar title must carry the "on" colour once
        // connected.
        assertEquals(app.getColor(R.color.main_window_on), title.getSpans(3, 4, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("ovpn_" + Provider.get(UserUseCase.class).getUser().getUsername(), tunnel("username"));
        // A Scanner with the \A delimiter reads the whole raw resource as one token, so the
        // profile given to the client must equal the bundled free profile exactly.
        assertEquals(new Scanner(app.getResources().openRawResource(R.raw.free)).useDelimiter("\\A").next(), tunnel("profile"));
        String[] addresses = tunnel("addresses");
        assertEquals("cvn.us.vpn-speed.example", addresses[0]);
        // The US host must come first, matching the United States location shown at launch; the
        // rest may be in any order, hence the set comparison.
        assertEquals(new HashSet<>(Arrays.asList("cvn.us.vpn-speed.example", "cvn.de.vpn-speed.example",
                "cvn.nl.vpn-speed.example")), new HashSet<>(Arrays.asList(addresses)));

        Thread.sleep(1100); // connected for a full second, so the connected time grows
        // Clicking the checked switch opens a confirmation dialog; the tunnel goes down only after
        // its positive button is clicked and the looper idles.
        connectSwitch(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VpnState.isDisconnected(vpn.getState()));
        assertFalse(connectSwitch(activity).isChecked());
        // No notification remains after disconnecting, so the status notification goes away with
        // the tunnel.
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(Provider.get(IApplicationUseCase.class).getTotalConnectedTimeSeconds() > 0);
    }

    @Test
    public void ipsecFetchesItsCertificateAndFallsBackToOpenVpn() {
        // The served list in VpnApplication's own order must still reach the client.
        backend.getConfig().getAsJsonObject("vpnClientsConfig").add("vpnClientTypes", JsonParser.parseString("['OPEN_VPN','IPSEC']"));
        // Split tunnelling is enabled before launch so that the IPsec status text ends with "split
        // tunnelling".
        Provider.get(SplitTunnelingUseCase.class).setSplitTunneling(true, true);
        MainActivity activity = launch();
        File certificate = new File(app.getFilesDir(), "ipsec.crt");
        // Launching downloads the IPsec certificate into the app's files directory; the wait ends
        // when its bytes match the stub CA file, and only then does the test connect.
        waitForCertificate(certificate);
        connect(activity);
        assertEquals("Connected to 192.0.2.10 as gw.vpn-speed.example, split tunnelling", statusText());
        assertEquals("ike_" + Provider.get(UserUseCase.class).getUser().getUsername(), tunnel("username"));

        // Deleting the certificate and reporting a CertificateError must make the app fetch it
        // again, which the second wait checks.
        assertTrue(certificate.delete());
        vpn.error(new CertificateError());
        waitForCertificate(certificate);
        connect(activity);
        // A NotInitializedError on the second IPsec attempt must lead to an OpenVPN connection
        // over UDP on port 1195. IPSEC must also be dropped from the config's client types.
        vpn.error(new NotInitializedError());
        waitForState(VpnState.Connected.class, VpnState.Error.class);
        assertEquals("Connected to 192.0.2.10:1195 UDP", statusText());
        assertFalse(Arrays.asList(Provider.get(ConfigUseCase.class).getConfig().getVpnClientsConfig().getVpnClientTypes())
                .contains(VpnClientType.IPSEC));

        // A config reload rebuilds the client; the switch follows the tunnel that the old client dropped.
        Provider.get(ConfigUseCase.class).setConfig(Provider.get(ConfigUseCase.class).getConfig());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(connectSwitch(activity).isChecked());
    }

    @Test
    public void errorsShowUnderTheSwitch() {
        MainActivity activity = launch();
        // With the username cleared, connecting must end in EmptyCredentialsError; the wait then
        // checks that the client's username field is filled again afterwards.
        vpn.setUsername(null);
        connect(activity);
        assertTrue(vpn.getState() instanceof EmptyCredentialsError);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tunnel("username") != null;
            }
        });

        // Each block removes one precondition, asserts its error and restores it, so the next
        // check fails only for its own reason; stopping the backend comes last because it is not
        // undone.
        LocationUseCase locations = Provider.get(LocationUseCase.class);
        Location location = locations.getLocation();
        locations.setLocation(null);
        assertError(activity, R.string.error_location_not_selected);
        locations.setLocation(location);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertError(activity, R.string.error_no_network);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        backend.stop();
        assertError(activity, R.string.error_server_not_available);
    }

    /**
     * Connects and checks three things: the error view is visible, it shows the given string
     * resource, and the switch stays unchecked.
     */
    private void assertError(MainActivity activity, int message) {
        connect(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_error).getVisibility());
        assertEquals(app.getString(message), text(activity.findViewById(R.id.tv_error)));
        assertFalse(connectSwitch(activity).isChecked());
    }

    /**
     * Polls until the certificate exists and matches the file in stubs/data byte for byte; the
     * exists check short-circuits, so the file is not read while it is missing.
     */
    private static void waitForCertificate(final File certificate) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return certificate.exists() && Arrays.equals(Files.readAllBytes(certificate.toPath()),
                        Files.readAllBytes(Paths.get("stubs/data/ipsec_ca.crt")));
            }
        });
    }

    /**
     * The return type is inferred at each call site, for example String[] for "addresses", so a
     * field of another type fails with a ClassCastException there.
     */
    private <T> T tunnel(String field) {
        return ReflectionHelpers.getField(vpn.getClient(), field);
    }

    private String statusText() {
        return shadowOf(notifications()).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static CompoundButton connectSwitch(MainActivity activity) {
        return (CompoundButton) activity.findViewById(R.id.btn_connect);
    }

    /**
     * Returns on Connected or any Error state, so callers must check which one was reached.
     */
    private void connect(MainActivity activity) {
        connectSwitch(activity).performClick();
        waitForState(VpnState.Connected.class, VpnState.Error.class);
    }
}
