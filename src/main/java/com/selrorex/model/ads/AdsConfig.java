/*
 * Ad settings from config. It holds the banner and disconnect banner provider lists, which are
 * tried in order, and the per-network entries. It also holds the interval, cover duration and
 * screen-off flag for full-screen ads. A getter returns null, zero or false when its field was
 * never set.
 */
package com.selrorex.model.ads;

import android.support.annotation.Nullable;

import java.util.Map;

public final class AdsConfig {

    private AdProvider[] bannerAd;
    private AdProvider[] disconnectBannerAd;
    private Map<AdNetwork.Type, AdMobNetwork> networks;
    private long intervalMillis;
    private long coverDurationMillis;
    private boolean showOnScreenOff;

    @Nullable
    public AdProvider[] getBannerAd() {
        return bannerAd;
    }

    @Nullable
    public AdProvider[] getDisconnectBannerAd() {
        return disconnectBannerAd;
    }

    @Nullable
    public Map<AdNetwork.Type, AdMobNetwork> getNetworks() {
        return networks;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public long getCoverDurationMillis() {
        return coverDurationMillis;
    }

    public boolean isShowOnScreenOff() {
        return showOnScreenOff;
    }
}
