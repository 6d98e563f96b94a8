/*
 * Contract of the central ad hub. Banner provider lists go in through the two setters, banner
 * subscribers receive the resulting pair of banners, and observers hear about opens, closes and
 * clicks of any ad. Full-screen models feed their events in through adOpened and adClosed.
 */
package com.selrorex.model.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IAdsUseCase {

    void register(@NonNull Observer observer);

    void setBannerAd(@Nullable AdProvider[] providers);

    void setDisconnectBannerAd(@Nullable AdProvider[] providers);

    void subscribe(@NonNull BannerSubscriber subscriber);

    void unsubscribe(@NonNull BannerSubscriber subscriber);

    // The full-screen ad models report here, so that their opens and closes reach the observers too.
    void adOpened(@NonNull IAdInfo ad);

    void adClosed(@NonNull IAdInfo ad);

    interface Observer {

        void onAdOpened(@NonNull IAdInfo adInfo);

        void onAdClosed(@NonNull IAdInfo adInfo);

        void onAdClicked(@NonNull IAdInfo adInfo);
    }

    /**
     * Receives the regular banner and the disconnect banner together, and either may be null.
     */
    interface BannerSubscriber {

        void onBanners(@Nullable IBannerAdView banner, @Nullable IBannerAdView disconnectBanner);
    }
}
