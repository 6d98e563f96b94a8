/*
 * Plugs rewarded videos into FullScreenAdModel: the view for each provider comes from the injected
 * factory, and the monitor is handed to the base class.
 */
package com.selrorex.model.ads.rewarded_video;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.AdsMonitor;
import com.selrorex.model.ads.FullScreenAdModel;
import com.selrorex.model.ads.FullScreenAdView;

public final class RewardedVideoModel extends FullScreenAdModel {

    private final Factory factory;

    public RewardedVideoModel(@NonNull Factory factory, @NonNull AdsMonitor monitor) {
        super(monitor);
        this.factory = factory;
    }

    @Nullable
    @Override
    protected FullScreenAdView createView(@NonNull AdProvider provider) {
        // The factory may return null, and that null is passed on unchanged.
        return factory.createRewardedVideoView(provider);
    }

    /**
     * Builds a rewarded-video view for a given provider and may answer null.
     */
    public interface Factory {

        @Nullable
        RewardedVideoView createRewardedVideoView(@NonNull AdProvider provider);
    }
}
