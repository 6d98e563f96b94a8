/*
 * Main screen for free users, adding a remove-timer toggle and a banner slot.
 */
package com.selrorex.view;

import android.support.annotation.Nullable;

import com.selrorex.model.ads.IBannerAdView;

public interface MainFreeView extends MainTypeView {

    void showRemoveTimer(boolean show);

    void showBanner(@Nullable IBannerAdView banner);
}
