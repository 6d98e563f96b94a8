/*
 * Main screen for trial users, adding a banner slot; null clears it.
 */
package com.selrorex.view;

import android.support.annotation.Nullable;

import com.selrorex.model.ads.IBannerAdView;

public interface MainTrialView extends MainTypeView {

    void showBanner(@Nullable IBannerAdView banner);
}
