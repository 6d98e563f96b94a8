// Stand-in for com.google.android.gms.ads.InterstitialAd (play-services-ads 11.0.4): loads at once, shows AdActivity.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Context context;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    // Every unit id serves the same placeholder.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /**
     * This stub shows the ad even if no load has finished, while the SDK's show does nothing until
     * the interstitial is loaded.
     */
    public void show() {
        AdActivity.show(context, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        if (listener != null) {
            listener.onAdOpened();
        }
    }
}
