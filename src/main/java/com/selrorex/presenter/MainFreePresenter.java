/*
 * Drives the main screen for free users. On subscribe it registers with the user, billing, ads and
 * config use cases. Any user, config or billing-support update recomputes whether the remove-timer
 * offer is shown, while banner updates go straight to the view. unsubscribe deregisters from all
 * four and clears the banner. removeTimer picks the screen to open from the configured
 * remove-timer flow and fills in a default product id when none is given. Connect and the other
 * shared actions come from MainTypePresenter.
 */
package com.selrorex.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.ads.IAdsUseCase;
import com.selrorex.model.ads.IBannerAdView;
import com.selrorex.model.analytics.Event;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.billing.BillingConfig;
import com.selrorex.model.billing.BillingUseCase;
import com.selrorex.model.billing.Purchase;
import com.selrorex.model.client.RemoveTimerFlow;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.Config;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.user.User;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.view.MainFreeView;
import com.selrorex.view.MainTypeView;
import com.selrorex.view.PremiumView;
import com.selrorex.view.RemoveTimerPremiumView;
import com.selrorex.view.RemoveTimerPurchaseView;
import com.selrorex.view.RemoveTimerReferrerView;

public final class MainFreePresenter extends MainTypePresenter
        implements UserUseCase.Subscriber, BillingUseCase.Subscriber, IAdsUseCase.BannerSubscriber,
        ConfigUseCase.Subscriber {

    /**
     * The same object the base class holds, kept here with its MainFreeView type so showBanner and
     * showRemoveTimer can be called.
     */
    private final MainFreeView view;
    private final IAdsUseCase adsUseCase;
    private final IAnalyticsUseCase analyticsUseCase;
    private final ConfigUseCase configUseCase;
    private final UserUseCase userUseCase;
    private final BillingUseCase billingUseCase;

    public MainFreePresenter(@NonNull MainFreeView view,
                             @NonNull IAdsUseCase adsUseCase,
                             @NonNull IAnalyticsUseCase analyticsUseCase,
                             @NonNull EventUseCase eventUseCase,
                             @NonNull ConfigUseCase configUseCase,
                             @NonNull UserUseCase userUseCase,
                             @NonNull VpnClientUseCase vpnClientUseCase,
                             @NonNull InjectionModel injectionModel,
                             @NonNull BillingUseCase billingUseCase) {
        super(view, vpnClientUseCase);
        this.view = view;
        this.adsUseCase = adsUseCase;
        this.analyticsUseCase = analyticsUseCase;
        this.configUseCase = configUseCase;
        this.userUseCase = userUseCase;
        this.billingUseCase = billingUseCase;
    }

    /**
     * The passed view is not used; every update goes to the view given to the constructor.
     */
    @Override
    public void subscribe(@NonNull MainTypeView view) {
        userUseCase.subscribe(this);
        billingUseCase.subscribe(this);
        adsUseCase.subscribe(this);
        configUseCase.subscribe(this);
    }

    /**
     * Releases the banner, since the next main fragment can only take it while it has no parent.
     */
    @Override
    public void unsubscribe(@NonNull MainTypeView view) {
        userUseCase.unsubscribe(this);
        billingUseCase.unsubscribe(this);
        adsUseCase.unsubscribe(this);
        configUseCase.unsubscribe(this);
        this.view.showBanner(null);
    }

    @Override
    public void onBanners(@Nullable IBannerAdView banner, @Nullable IBannerAdView disconnectBanner) {
        // Only the main banner is shown here; disconnectBanner is ignored.
        view.showBanner(banner);
    }

    @Override
    public void onUser(@NonNull User user) {
        // The user, config and billing-support callbacks each feed a term of the showRemoveTimer
        // condition, so a change in any of them recomputes it.
        showRemoveTimer();
    }

    @Override
    public void onConfig(@NonNull Config config) {
        showRemoveTimer();
    }

    @Override
    public void onBillingSupported(boolean supported) {
        showRemoveTimer();
    }

    @Override
    public void onBillingPurchase(@NonNull Purchase[] purchases) {
        // ignore
    }

    /**
     * Shown while the user has a timer that the configured flow can remove; the purchase and
     * premium flows need billing.
     */
    private void showRemoveTimer() {
        Config config = configUseCase.getConfig();
        // For example, with the timer config on and the user's timer on, the REFERRER flow shows
        // the offer even without billing, while PURCHASE or PREMIUM shows it only when billing is
        // supported; if either timer flag is off, the offer is hidden.
        view.showRemoveTimer(config.getSessionTimerConfig().isEnabled()
                && userUseCase.getUser().isTimerEnabled()
                && (RemoveTimerFlow.REFERRER == config.getSessionTimerConfig().getRemoveTimerFlow()
                || billingUseCase.isSupported()));
    }

    public void premiumAccount(@NonNull String source) {
        // The source string becomes part of the analytics event name, so entry points can be told
        // apart.
        analyticsUseCase.event(Event.CATEGORY_PREMIUM, Event.format("premium_account%s", source));
        view.onShowView(PremiumView.class);
    }

    /**
     * Opens the view of the configured remove-timer flow; productId null means the configured
     * product (the first remove-timer id for PURCHASE, the first premium id for PREMIUM).
     */
    public void removeTimer(@Nullable String productId) {
        Config config = configUseCase.getConfig();
        BillingConfig billingConfig = config.getBillingConfig();
        // A flow other than these three cases opens nothing.
        switch (config.getSessionTimerConfig().getRemoveTimerFlow()) {
            case REFERRER:
                view.onShowView(RemoveTimerReferrerView.class);
                break;
            case PURCHASE:
                view.onShowView(RemoveTimerPurchaseView.class,
                        productId != null ? productId : first(billingConfig.getRemoveTimerIds()));
                break;
            case PREMIUM:
                view.onShowView(RemoveTimerPremiumView.class,
                        productId != null ? productId : first(billingConfig.getPremiumIds()));
                break;
        }
    }

    public void openRemoveTimerView() {
        // Passes null, so the product comes from the config.
        removeTimer(null);
    }

    @Nullable
    private static String first(@Nullable String[] ids) {
        // Returns null for a null or empty array; for example, {"a","b"} gives "a".
        return ids != null && ids.length > 0 ? ids[0] : null;
    }
}
