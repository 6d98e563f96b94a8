/*
 * Creates full-screen interstitial ads for AdMob providers that have a unit ID, and returns null
 * otherwise. Each view adapts the Google Mobile Ads InterstitialAd to the app's InterstitialView
 * base class. It forwards the load, open, close and error events to that base class. While the ad
 * is open it also listens to application-wide activity lifecycle events, so destroying the ad's
 * activity is reported as a close too.
 */
package com.selrorex.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selrorex.model.ads.AdNetwork;
import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.interstitial.InterstitialModel;
import com.selrorex.model.ads.interstitial.InterstitialView;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialViewFactory implements InterstitialModel.Factory {

    private final Application application;

    public InterstitialViewFactory(Application application) {
        this.application = application;
    }

    @Nullable
    @Override
    public InterstitialView createInterstitialView(@NonNull AdProvider provider) {
        if (!TextUtils.isEmpty(provider.getUnitId())) {
            if (AdNetwork.Type.AD_MOB == provider.getType()) {
                return new AdMobInterstitialView(application, provider.getUnitId());
            }
        }
        return null;
    }

    private final class AdMobInterstitialView extends InterstitialView
            implements Application.ActivityLifecycleCallbacks {
        private final InterstitialAd ad;
        private final Application application;

        private AdMobInterstitialView(@NonNull Application application, String unitId) {
            this.application = application;
            ad = new InterstitialAd(application);
            ad.setAdUnitId(unitId);
            ad.setAdListener(new AdListener() {

                // Stops listening to activity lifecycle events once the ad is closed.
                @Override
                public void onAdClosed() {
                    AdMobInterstitialView.this.application.unregisterActivityLifecycleCallbacks(AdMobInterstitialView.this);
                    AdMobInterstitialView.this.onClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AdMobInterstitialView.this.onError();
                }

                @Override
                public void onAdLeftApplication() {
                    // User clicked.
                }

                @Override
                public void onAdLoaded() {
                    AdMobInterstitialView.this.onLoaded();
                }

                @Override
                public void onAdOpened() {
                    AdMobInterstitialView.this.application.registerActivityLifecycleCallbacks(AdMobInterstitialView.this);
                    AdMobInterstitialView.this.onOpened();
                }
            });
        }

        /**
         * Detaches the ad listener and unregisters the lifecycle callbacks, so neither can call
         * into this view after it is destroyed.
         */
        @Override
        public void destroy() {
            super.destroy();
            ad.setAdListener(null);
            application.unregisterActivityLifecycleCallbacks(this);
        }

        /**
         * The base class decides whether loading may start. The request is then issued and
         * onLoading reported, and a thrown exception is logged and returns false rather than
         * propagating.
         */
        @Override
        public boolean load() {
            if (super.load()) {
                try {
                    ad.loadAd(new AdRequest.Builder().build());
                    onLoading();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        /**
         * The ad activity being destroyed is treated as the ad closing.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof AdActivity) {
                application.unregisterActivityLifecycleCallbacks(this);
                onClosed();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        /**
         * Shows only when the base class allows it, and returns whether the ad was shown.
         */
        @Override
        public boolean show() {
            if (super.show()) {
                ad.show();
                return true;
            }
            return false;
        }
    }
}
