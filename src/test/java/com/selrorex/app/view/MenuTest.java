/*
 * Robolectric tests for options-menu items on the main screen. click selects an item, idles the
 * main looper and returns the next activity the application was asked to start. Each test
 * therefore reads the intent that its item produced. One test checks the share text, its referrer
 * link and the rate dialog. The other checks the what-is-my-ip URL before and after connecting,
 * decrypting its data parameter with Crypt.
 */
package com.selrorex.app.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.android.lib_vpn.VpnState;
import com.selrorex.app.R;
import com.selrorex.app.VpnApplication;
import com.selrorex.arch.Provider;
import com.selrorex.crypt.Crypt;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;

import host.Phone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends Phone {

    private MainActivity activity;

    private Intent click(int item) {
        shadowOf(activity).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shareSendsTheServedTextWithTheReferrerLinkAndEncourageUsAsksToRate() {
        final VpnApplication app = (VpnApplication) RuntimeEnvironment.getApplication();
        activity = launch();
        // Waits until the served localized share text differs from the bundled string resource, so
        // the share below uses the served text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.getLocalizationString("share_text").equals(app.getString(R.string.share_text));
            }
        });
        Intent chooser = click(R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text has two parts separated by a blank line: the message first, then the
        // store link.
        String[] text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).split("\n\n");
        assertEquals("I browse safely with VPN Speed, a fast free VPN. Get it here:", text[0]);
        Uri link = Uri.parse(text[1]);
        assertEquals(app.getPackageName(), link.getQueryParameter("id"));
        // The referrer query parameter must decrypt with Crypt back to this device's identifier.
        assertEquals(app.getDeviceIdentifier(), new Crypt().decrypt(link.getQueryParameter("referrer")));

        click(R.id.menu_encourage_us);
        DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_rate");
        assertEquals(app.getString(R.string.rate_message),
                ((TextView) rate.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void whatIsMyIpOpensTheConfiguredUrlFilledIn() {
        VpnApplication app = (VpnApplication) RuntimeEnvironment.getApplication();
        activity = launch();
        // Before any connection the data parameter is empty, while model, OS, version and device
        // id are filled into the configured URL.
        assertEquals("http://whatismyip.vpn-speed.example/?app=vpn_speed&device=" + Build.MODEL + "&os=" + app.getOS()
                + "&version=1.8.2.28&id=" + app.getDeviceIdentifier() + "&data=", click(R.id.menu_what_is_my_ip).getDataString());

        // OpenVPN comes up at once; the first IPsec attempt on a fresh install only fetches the certificate.
        Provider.get(VpnClientTypeUseCase.class).setVpnClientType(VpnClientType.OPEN_VPN, true);
        Provider.get(VpnClientUseCase.class).connect(true);
        waitForState(VpnState.Connected.class);
        String ip = ((VpnState.Connected) Provider.get(VpnClientUseCase.class).getState()).getAddress();
        // Once connected, data decrypts to the tunnel address, the location code US and a
        // timestamp; passing data as the message shows the decrypted text if the check fails.
        String data = new Crypt().decrypt(click(R.id.menu_what_is_my_ip).getData().getQueryParameter("data"));
        assertTrue(data, data.startsWith("ip=" + ip + "&code=US&timestamp="));
    }
}
