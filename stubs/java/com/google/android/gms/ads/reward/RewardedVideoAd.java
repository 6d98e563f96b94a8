// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd (play-services-ads 11.0.4).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * The SDK's interface also declares isLoaded, pause, resume and destroy, which this one lacks.
 */
public interface RewardedVideoAd {

    RewardedVideoAdListener getRewardedVideoAdListener();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    void show();
}
