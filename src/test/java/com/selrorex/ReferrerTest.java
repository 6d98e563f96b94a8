/*
 * End-to-end checks of the install-referrer path. installReferrer broadcasts the Play
 * install-referrer intent straight to the app's receiver with a given string. The first test
 * builds a share link for a friend's device, feeds back its referrer and waits until the backend
 * shows the friend's timer turned off. The second test feeds in an ordinary store referrer and
 * waits until the backend has recorded it and the app's user has been reloaded.
 */
package com.selrorex;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.selrorex.app.VpnApplication;
import com.selrorex.arch.Provider;
import com.selrorex.crypt.Crypt;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.utils.ReferrerUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.concurrent.Callable;

import host.Phone;

import static org.junit.Assert.assertTrue;

public class ReferrerTest extends Phone {

    private static void installReferrer(String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        // The explicit class name delivers the broadcast to the app's ReferrerReceiver alone.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setClassName(app, "com.selrorex.ReferrerReceiver")
                .putExtra("referrer", referrer));
    }

    @Test
    public void sharedLinkCreditsTheSharingUser() throws Exception {
        // The friend's app has signed in once, so the service knows the friend.
        new URL("https://accounts-api.example/user?userId=friend-device").openStream().close();
        // Precondition: the friend starts with the timer on, so the later wait can only pass
        // through a change.
        assertTrue(backend.getUser("friend-device").get("timerEnabled").getAsBoolean());
        String link = ReferrerUtils.getGooglePlayAppUrl(RuntimeEnvironment.getApplication(), new Crypt(), "friend-device");

        // Only the link's referrer parameter is sent, which is the friend's device id encrypted.
        installReferrer(Uri.parse(link).getQueryParameter("referrer"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The credit shows as the friend's timerEnabled turning false on the backend.
                return !backend.getUser("friend-device").get("timerEnabled").getAsBoolean();
            }
        });
    }

    @Test
    public void otherReferrerIsReportedAndUserReloads() {
        launch();
        final String deviceId = ((VpnApplication) RuntimeEnvironment.getApplication()).getDeviceIdentifier();
        // The type changes only on the backend, so the wait passes only if the app fetches the
        // user again after the referrer arrives.
        backend.getUser(deviceId).addProperty("type", "PREMIUM");

        // A plain store referrer that was not made by getGooglePlayAppUrl.
        installReferrer("utm_source=google-play&utm_medium=organic");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "utm_source=google-play&utm_medium=organic".equals(backend.getInstallReferrer(deviceId))
                        && UserType.isPremium(Provider.get(UserUseCase.class).getUser().getType());
            }
        });
    }
}
