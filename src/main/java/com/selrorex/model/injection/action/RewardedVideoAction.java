/*
 * Sets up a full-screen ad action for rewarded video. It tells apart a video that was only shown
 * from one whose reward was earned.
 */
package com.selrorex.model.injection.action;

import android.support.annotation.NonNull;

import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.FullScreenAdView;
import com.selrorex.model.ads.rewarded_video.RewardedVideoModel;
import com.selrorex.model.ads.rewarded_video.RewardedVideoView;

public final class RewardedVideoAction extends FullScreenAdAction {

    public RewardedVideoAction(@NonNull RewardedVideoModel model, boolean preload, boolean showForce,
                               boolean showOnlyLoaded, long delayMillis, long timeoutMillis,
                               @NonNull AdProvider[] providers) {
        // The trailing flag is fixed to false, the same value an interstitial passes for
        // FINISH_ON_CLOSE.
        super(model, preload, showForce, showOnlyLoaded, delayMillis, timeoutMillis, providers, false);
    }

    @NonNull
    @Override
    Status getShownStatus(@NonNull FullScreenAdView view) {
        // The cast expects a RewardedVideoView. Any other view type throws ClassCastException.
        return ((RewardedVideoView) view).isRewarded() ? Status.REWARDED : Status.SHOWN;
    }
}
