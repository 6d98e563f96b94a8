/*
 * A rewarded-video base view that tracks whether the reward was earned for the current load.
 */
package com.selrorex.model.ads.rewarded_video;

import android.support.annotation.NonNull;

import com.selrorex.model.ads.Ad;
import com.selrorex.model.ads.FullScreenAdView;

public abstract class RewardedVideoView extends FullScreenAdView {

    /**
     * Cleared on each new load and set by onRewarded.
     */
    private boolean rewarded;

    @NonNull
    @Override
    public Ad.Type getType() {
        return Ad.Type.REWARDED_VIDEO;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    @Override
    protected void onLoading() {
        // Reset before the base handling, so a reward from the previous show does not carry over
        // into the next one.
        rewarded = false;
        super.onLoading();
    }

    protected void onRewarded() {
        rewarded = true;
    }
}
