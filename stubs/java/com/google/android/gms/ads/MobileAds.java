// Stand-in for com.google.android.gms.ads.MobileAds (play-services-ads 11.0.4), with the rewarded video ad it hands out.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
    private static Rewarded rewarded;

    // The placeholder ads need no set-up and make no sound.
    public static void initialize(Context context, String applicationCode) {
    }

    /**
     * The SDK requires initialize to be called first and rejects volumes outside 0 to 1; this stub
     * accepts any value at any time.
     */
    public static void setAppVolume(float volume) {
    }

    public static void setAppMuted(boolean muted) {
    }

    // One instance per application, as in the SDK.
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewarded == null || rewarded.context != context.getApplicationContext()) {
            rewarded = new Rewarded(context.getApplicationContext());
        }
        return rewarded;
    }

    private static final class Rewarded implements RewardedVideoAd {
        private final Context context;
        private RewardedVideoAdListener listener;

        private Rewarded(Context context) {
            this.context = context;
        }

        @Override
        public RewardedVideoAdListener getRewardedVideoAdListener() {
            return listener;
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoAdLoaded();
                    }
                }
            });
        }

        // The video counts as watched to the end when its screen closes.
        @Override
        public void show() {
            AdActivity.show(context, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // The SDK's RewardItem carries a reward type and an amount, but this one
                        // has neither.
                        listener.onRewarded(new RewardItem() {
                        });
                        listener.onRewardedVideoAdClosed();
                    }
                }
            });
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }
        }
    }
}
