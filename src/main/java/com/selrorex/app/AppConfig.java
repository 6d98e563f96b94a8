/*
 * Hard-codes this app's configuration: the server domains to query, the user service domain, and
 * which tracking integrations are on. Two tracking integrations are enabled and the third is
 * disabled with a null application ID. It also sets a session timer built from the given
 * remove-timer flow.
 */
package com.selrorex.app;

import android.support.annotation.NonNull;

import com.selrorex.model.client.RemoveTimerFlow;
import com.selrorex.model.config.Config;
import com.selrorex.model.config.FacebookConfig;
import com.selrorex.model.config.FirebaseConfig;
import com.selrorex.model.config.GoogleConfig;
import com.selrorex.model.timer.SessionTimerConfig;

public final class AppConfig extends Config {

    public static final String PORT_OPEN_VPN_TCP = "591";
    public static final String PORT_OPEN_VPN_UDP = "1195";

    public AppConfig(@NonNull RemoveTimerFlow removeTimerFlow) {
        setDomains(new String[]{
                "http://config-server.example",
        });
        setUserServiceDomain("https://accounts-api.example");
        getTrackingConfig().setFirebaseConfig(new FirebaseConfig());
        getTrackingConfig().getFirebaseConfig().setEnabled(true);
        getTrackingConfig().setGoogleConfig(new GoogleConfig());
        getTrackingConfig().getGoogleConfig().setEnabled(true);
        getTrackingConfig().getGoogleConfig().setAnalyticsId("");
        getTrackingConfig().setFacebookConfig(new FacebookConfig());
        getTrackingConfig().getFacebookConfig().setEnabled(false);
        getTrackingConfig().getFacebookConfig().setApplicationId(null);

        setSessionTimerConfig(new SessionTimerConfig(true, removeTimerFlow));
    }
}
