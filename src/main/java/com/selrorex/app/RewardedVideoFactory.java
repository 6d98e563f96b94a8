/*
 * Builds AdMob rewarded video views for an ad provider and routes the callbacks of the shared SDK
 * rewarded video ad to them. The factory hands out a view only for an AdMob provider with a unit
 * id. Each view registers with one static listener that remembers the unit id most recently loaded
 * or shown. SDK callbacks go to every registered view with that unit id. A newly registered view
 * copies the state of an existing view with the same unit id, and destroy unregisters it.
 */
package com.selrorex.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selrorex.model.ads.AdNetwork;
import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.rewarded_video.RewardedVideoModel;
import com.selrorex.model.ads.rewarded_video.RewardedVideoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashSet;
import java.util.Set;

public final class RewardedVideoFactory implements RewardedVideoModel.Factory {

    /**
     * Passed to every view, which uses it to obtain the SDK rewarded video ad instance.
     */
    private final Context context;

    public RewardedVideoFactory(@NonNull Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public RewardedVideoView createRewardedVideoView(@NonNull AdProvider adProvider) {
        // TextUtils.isEmpty treats null as empty, so a missing unit id or a non-AdMob type returns
        // null and the caller gets no view.
        if (!TextUtils.isEmpty(adProvider.getUnitId()) && AdNetwork.Type.AD_MOB == adProvider.getType()) {
            return new AdMobRewardedVideoView(context, adProvider.getUnitId());
        }
        return null;
    }

    private static final class AdMobRewardedVideoView extends RewardedVideoView {
        // Shared by all views, since the rewarded video ad instance is a singleton
        private final static Listener listener = new Listener();

        private final RewardedVideoAd rewardedVideoAd;
        private final String unitId;

        AdMobRewardedVideoView(@NonNull Context context, @NonNull final String unitId) {
            this.unitId = unitId;
            // The shared listener is installed only when the instance has none yet; a listener
            // already set is kept as it is.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            if (rewardedVideoAd.getRewardedVideoAdListener() == null) {
                rewardedVideoAd.setRewardedVideoAdListener(listener);
            }
            // Registration goes through add, so a view for a unit id already in use starts in that
            // view's state.
            listener.add(this);
        }

        @Override
        public void destroy() {
            super.destroy();
            listener.remove(this);
        }

        @Override
        public boolean load() {
            // When the base class refuses the load, no ad request is sent and false is returned.
            if (super.load()) {
                // onLoading comes before loadAd, so the listener records this unit id before any
                // load callback can name it.
                listener.onLoading(unitId);
                rewardedVideoAd.loadAd(unitId, new AdRequest.Builder().build());
                return true;
            }
            return false;
        }

        @Override
        public boolean show() {
            if (super.show()) {
                rewardedVideoAd.show();
                // Recording the unit id at show time makes the later rewarded and closed callbacks
                // reach the views of this unit id.
                listener.onShow(unitId);
                return true;
            }
            return false;
        }

        private final static class Listener implements RewardedVideoAdListener {

            /**
             * Every view not yet destroyed; views leave only through remove.
             */
            private final Set<AdMobRewardedVideoView> views = new HashSet<>();
            /**
             * The unit id of the latest load or show; each SDK callback is matched against it, so
             * callbacks reach views of the most recently used unit id.
             */
            private String unitId;

            public void add(@NonNull AdMobRewardedVideoView view) {
                // A new view takes over the state of an existing view with the same unit id
                for (AdMobRewardedVideoView existing : views) {
                    if (existing.unitId.equals(view.unitId)) {
                        // Only the first matching view is copied. A state without a case leaves
                        // the new view's state untouched; for example, an existing LOADED view
                        // makes the new one call onLoaded.
                        switch (existing.getState()) {
                            case ERROR:
                                view.onError();
                                break;
                            case LOADING:
                                view.onLoading();
                                break;
                            case LOADED:
                                view.onLoaded();
                                break;
                            case SHOW:
                                view.onOpened();
                                break;
                        }
                        // The reward flag is copied apart from the state, so a view created after
                        // the reward still reports it.
                        if (existing.isRewarded()) {
                            view.onRewarded();
                        }
                        break;
                    }
                }
                // Added after the loop, so the loop never matches the view against itself.
                views.add(view);
            }

            public void onLoading(@NonNull String unitId) {
                this.unitId = unitId;
                for (AdMobRewardedVideoView view : views) {
                    if (view.unitId.equals(unitId)) {
                        view.onLoading();
                    }
                }
            }

            public void onShow(@NonNull String unitId) {
                this.unitId = unitId;
                for (AdMobRewardedVideoView view : views) {
                    if (view.unitId.equals(unitId)) {
                        view.onOpened();
                    }
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                for (AdMobRewardedVideoView view : views) {
                    if (view.unitId.equals(unitId)) {
                        view.onRewarded();
                    }
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                for (AdMobRewardedVideoView view : views) {
                    if (view.unitId.equals(unitId)) {
                        view.onClosed();
                    }
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                for (AdMobRewardedVideoView view : views) {
                    if (view.unitId.equals(unitId)) {
                        view.onError();
                    }
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                for (AdMobRewardedVideoView view : views) {
                    if (view.unitId.equals(unitId)) {
                        view.onLoaded();
                    }
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            public void remove(@NonNull AdMobRewardedVideoView view) {
                views.remove(view);
            }
        }
    }
}
