/*
 * Builds banner ads backed by the Google Mobile Ads AdView, only for AdMob providers that have a
 * non-empty unit ID; any other provider yields null. Each banner wraps the AdView in the app's
 * IBannerAdView interface. It turns two sources of events into listener calls: the ad's load
 * callbacks, and the view being attached to or detached from a window. The ad is paused while it
 * is not attached.
 */
package com.selrorex.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.selrorex.model.ads.Ad;
import com.selrorex.model.ads.AdNetwork;
import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.AdsFactory;
import com.selrorex.model.ads.IAdView;
import com.selrorex.model.ads.IBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class AppAdsFactory implements AdsFactory {

    private final Context context;

    public AppAdsFactory(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Uses the medium rectangle unless it would take more than 40% of the screen height, in which
     * case it falls back to a smart banner. The height is in dp, so it is scaled by density: 250
     * dp at density 2 is 500 px, which on a 1280 px screen is about 0.39, so the rectangle is
     * kept.
     */
    @NonNull
    private AdSize getAdMobBannerSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        @SuppressWarnings("deprecation")
        float rectangleHeightShare = (dm.density * AdSize.MEDIUM_RECTANGLE.getHeight()) / dm.heightPixels;
        return rectangleHeightShare > 0.4f ? AdSize.SMART_BANNER : AdSize.MEDIUM_RECTANGLE;
    }

    @Nullable
    @Override
    public IBannerAdView createBanner(@NonNull AdProvider provider) {
        if (!TextUtils.isEmpty(provider.getUnitId())) {
            if (AdNetwork.Type.AD_MOB == provider.getType()) {
                return new AdMobBannerView(context, provider.getUnitId(), getAdMobBannerSize());
            }
        }
        return null;
    }

    /**
     * Unlike createBanner, this uses the medium rectangle whatever the screen size.
     */
    @Nullable
    @Override
    public IBannerAdView createDisconnectBanner(@NonNull AdProvider provider) {
        if (!TextUtils.isEmpty(provider.getUnitId())) {
            if (AdNetwork.Type.AD_MOB == provider.getType()) {
                return new AdMobBannerView(context, provider.getUnitId(), AdSize.MEDIUM_RECTANGLE);
            }
        }
        return null;
    }

    private final class AdMobBannerView extends AdMobView<AdView> implements IBannerAdView {
        @Nullable
        private IBannerAdView.Listener listener;
        /**
         * True only between a successful load and the next load() or failure; it gates onOpened
         * and onClosed so they are not reported for an empty view.
         */
        private boolean loaded;

        private AdMobBannerView(@NonNull Context context, @NonNull String unitId, AdSize size) {
            super(new AdView(context));
            ad.setAdUnitId(unitId);
            ad.setAdSize(size);
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    loaded = false;
                    if (listener != null) {
                        listener.onError(AdMobBannerView.this);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    if (listener != null) {
                        listener.onClicked(AdMobBannerView.this);
                    }
                }

                @Override
                public void onAdLoaded() {
                    loaded = true;
                    if (ad.getParent() == null) {
                        ad.pause();
                    }
                    if (listener != null) {
                        listener.onLoaded(AdMobBannerView.this);
                        if (ad.getParent() != null) {
                            listener.onOpened(AdMobBannerView.this);
                        }
                    }
                }
            });
            // Attaching and detaching drive resume/pause and the open/close events, so a banner
            // moved in and out of a layout reports each appearance.
            ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewDetachedFromWindow(View view) {
                    ad.pause();
                    if (listener != null && loaded) {
                        listener.onClosed(AdMobBannerView.this);
                    }
                }

                @Override
                public void onViewAttachedToWindow(View view) {
                    ad.resume();
                    if (listener != null && loaded) {
                        listener.onOpened(AdMobBannerView.this);
                    }
                }
            });
        }

        @Override
        @NonNull
        public View banner() {
            return ad;
        }

        @Override
        public void destroy() {
            ad.destroy();
        }

        @NonNull
        @Override
        public Ad.Type getType() {
            return Ad.Type.BANNER;
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public boolean isLoading() {
            return ad.isLoading();
        }

        @Override
        public void load() {
            // Cleared before requesting, so isLoaded() is false while the new request is pending.
            loaded = false;
            ad.loadAd(new AdRequest.Builder().build());
        }

        @Override
        public void setListener(@Nullable IBannerAdView.Listener listener) {
            this.listener = listener;
        }
    }

    /**
     * Holds the wrapped ad object for subclasses; the network type is final, so subclasses always
     * report AdMob.
     */
    private abstract class AdMobView<T> implements IAdView {
        final T ad;

        AdMobView(T ad) {
            this.ad = ad;
        }

        @NonNull
        @Override
        public final AdNetwork.Type getNetworkType() {
            return AdNetwork.Type.AD_MOB;
        }
    }
}
