/*
 * Settings shared by interstitial and rewarded-video actions: preload and show flags, a delay and
 * a timeout in milliseconds, and ad units per network. They match the FullScreenAdAction
 * constructor parameters of the same names. Gson fills them from JSON, leaving booleans false and
 * numbers 0 when keys are missing.
 */
package com.selrorex.model.config.injection.action;

import android.support.annotation.Nullable;

import com.selrorex.model.ads.AdNetwork;

import java.util.Map;

public abstract class AdActionData extends ActionData {

    private boolean preload;
    private boolean showForce;
    private boolean showOnlyLoaded;
    private long delayMillis;
    /**
     * FullScreenAdAction treats a value of 0 as waiting without limit.
     */
    private long timeoutMillis;
    // Ad unit id by network, in the order to try them.
    private Map<AdNetwork.Type, String> providers;

    public boolean isPreload() {
        return preload;
    }

    public boolean isShowForce() {
        return showForce;
    }

    public boolean isShowOnlyLoaded() {
        return showOnlyLoaded;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    @Nullable
    public Map<AdNetwork.Type, String> getProviders() {
        return providers;
    }
}
