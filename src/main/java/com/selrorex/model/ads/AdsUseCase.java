/*
 * Keeps one main banner and one disconnect banner, each built from the first provider in its list
 * that the factory can serve, and passes both to banner subscribers. When a list changes, the new
 * banner is created and starts loading before subscribers are told, and the old banner is
 * destroyed only afterwards. Clicks from banners reach every registered observer, and so do opens
 * and closes reported by banners or passed in through adOpened and adClosed.
 */
package com.selrorex.model.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdsUseCase implements IAdsUseCase {

    private final AdsFactory factory;
    private final List<Observer> observers = new ArrayList<>();
    private final List<BannerSubscriber> subscribers = new ArrayList<>();
    @Nullable
    private AdProvider[] bannerProviders;
    @Nullable
    private AdProvider[] disconnectBannerProviders;
    @Nullable
    private IBannerAdView banner;
    @Nullable
    private IBannerAdView disconnectBanner;

    /**
     * One listener serves both banners; errors and loads are not passed on.
     */
    private final IBannerAdView.Listener listener = new IBannerAdView.Listener() {
        @Override
        public void onError(@NonNull IBannerAdView view) {
        }

        @Override
        public void onClicked(@NonNull IBannerAdView view) {
            for (Observer observer : new ArrayList<>(observers)) {
                observer.onAdClicked(view);
            }
        }

        @Override
        public void onLoaded(@NonNull IBannerAdView view) {
        }

        @Override
        public void onOpened(@NonNull IBannerAdView view) {
            adOpened(view);
        }

        @Override
        public void onClosed(@NonNull IBannerAdView view) {
            adClosed(view);
        }
    };

    public AdsUseCase(@NonNull AdsFactory factory) {
        this.factory = factory;
    }

    @Override
    public void register(@NonNull Observer observer) {
        observers.add(observer);
    }

    @Override
    public void setBannerAd(@Nullable AdProvider[] providers) {
        // Arrays.equals compares element by element with AdProvider.equals, so an equal list from
        // a new config keeps the current banner; two nulls also count as equal.
        if (!Arrays.equals(providers, bannerProviders)) {
            bannerProviders = providers;
            IBannerAdView old = banner;
            banner = createBanner(providers, false);
            onBannersChanged(old);
        }
    }

    @Override
    public void setDisconnectBannerAd(@Nullable AdProvider[] providers) {
        if (!Arrays.equals(providers, disconnectBannerProviders)) {
            disconnectBannerProviders = providers;
            IBannerAdView old = disconnectBanner;
            disconnectBanner = createBanner(providers, true);
            onBannersChanged(old);
        }
    }

    @Override
    public void subscribe(@NonNull BannerSubscriber subscriber) {
        subscribers.add(subscriber);
        // A banner that failed gets another request whenever a screen that shows it comes up.
        reload(banner);
        reload(disconnectBanner);
        // The new subscriber gets the current pair at once; either banner may be null.
        subscriber.onBanners(banner, disconnectBanner);
    }

    @Override
    public void unsubscribe(@NonNull BannerSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    @Override
    public void adOpened(@NonNull IAdInfo ad) {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onAdOpened(ad);
        }
    }

    @Override
    public void adClosed(@NonNull IAdInfo ad) {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onAdClosed(ad);
        }
    }

    @Nullable
    private IBannerAdView createBanner(@Nullable AdProvider[] providers, boolean disconnect) {
        if (providers != null) {
            // For [A, B] where the factory returns null for A, B's view is set up, loaded and
            // returned; if both give null, the result is null.
            for (AdProvider provider : providers) {
                IBannerAdView view = disconnect ? factory.createDisconnectBanner(provider) : factory.createBanner(provider);
                if (view != null) {
                    // The listener is set before load, so no load callback is missed.
                    view.setListener(listener);
                    view.load();
                    return view;
                }
            }
        }
        return null;
    }

    private void reload(@Nullable IBannerAdView view) {
        // A view that is already loaded or still loading is left alone, so repeated subscribes do
        // not restart it.
        if (view != null && !view.isLoaded() && !view.isLoading()) {
            view.load();
        }
    }

    private void onBannersChanged(@Nullable IBannerAdView old) {
        for (BannerSubscriber subscriber : new ArrayList<>(subscribers)) {
            // Both banners are sent even when only one changed.
            subscriber.onBanners(banner, disconnectBanner);
        }
        // Destroyed only after the screens have let go of it.
        if (old != null) {
            // The listener is detached first, so the destroyed view no longer reaches observers.
            old.setListener(null);
            old.destroy();
        }
    }
}
