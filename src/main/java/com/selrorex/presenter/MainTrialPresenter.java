/*
 * Drives the main screen for trial users. It registers only for ad banners, shows each banner it
 * receives and clears the banner again on unsubscribe. Connect and the other shared actions come
 * from MainTypePresenter.
 */
package com.selrorex.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.ads.IAdsUseCase;
import com.selrorex.model.ads.IBannerAdView;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.view.MainTrialView;
import com.selrorex.view.MainTypeView;

public final class MainTrialPresenter extends MainTypePresenter implements IAdsUseCase.BannerSubscriber {

    private final MainTrialView view;
    private final IAdsUseCase adsUseCase;

    public MainTrialPresenter(@NonNull MainTrialView view,
                              @NonNull IAdsUseCase adsUseCase,
                              @NonNull IAnalyticsUseCase analyticsUseCase,
                              @NonNull EventUseCase eventUseCase,
                              @NonNull ConfigUseCase configUseCase,
                              @NonNull UserUseCase userUseCase,
                              @NonNull VpnClientUseCase vpnClientUseCase) {
        // The base class keeps the same view as a MainTypeView.
        super(view, vpnClientUseCase);
        this.view = view;
        this.adsUseCase = adsUseCase;
    }

    @Override
    public void subscribe(@NonNull MainTypeView view) {
        // The passed view is not used; banners go to the view given to the constructor.
        adsUseCase.subscribe(this);
    }

    /**
     * Releases the banner, since the next main fragment can only take it while it has no parent.
     */
    @Override
    public void unsubscribe(@NonNull MainTypeView view) {
        adsUseCase.unsubscribe(this);
        this.view.showBanner(null);
    }

    @Override
    public void onBanners(@Nullable IBannerAdView banner, @Nullable IBannerAdView disconnectBanner) {
        // Only the main banner is shown; disconnectBanner is ignored.
        view.showBanner(banner);
    }
}
