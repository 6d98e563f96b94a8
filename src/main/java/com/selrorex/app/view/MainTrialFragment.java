/*
 * Trial variant of the main screen: it builds a MainTrialPresenter from use cases obtained through
 * Provider, shows the remaining session time while resumed, and recolours the connect area by VPN
 * state. Lifecycle order matters: the superclass onCreate calls Provider.provide(this) before
 * configUseCase is passed to the presenter here. The timer subscription is held only between
 * onResume and onPause. The premium menu item opens RemoveTimerPremiumView with the active premium
 * trial product id, and banners go into bannerContent through the shared showBanner helper.
 */
package com.selrorex.app.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.android.lib_vpn.VpnState;
import com.selrorex.app.R;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.ads.IAdsUseCase;
import com.selrorex.model.ads.IBannerAdView;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.client.SessionEndedError;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.timer.SessionTimerUseCase;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.presenter.MainTrialPresenter;
import com.selrorex.presenter.MainTypePresenter;
import com.selrorex.view.MainTrialView;
import com.selrorex.view.RemoveTimerPremiumView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class MainTrialFragment extends MainTypeFragment implements MainTrialView, SessionTimerUseCase.Subscriber {

    /**
     * Hours, minutes and seconds, each padded to two digits; for example 3723000 ms remaining
     * prints 01:02:03.
     */
    private static final String FORMAT_TIME = "%02d:%02d:%02d";
    @BindView(R.id.layout_btn_connect)
    protected FrameLayout layoutBtnConnect;
    @BindView(R.id.layout_session_timer)
    protected ViewGroup layoutSessionTimer;
    @BindView(R.id.tv_session_timer)
    protected TextView tvSessionTimer;
    @BindView(R.id.banner_content)
    protected FrameLayout bannerContent;
    @Provide
    private SessionTimerUseCase sessionTimerUseCase;
    @Provide
    private ConfigUseCase configUseCase;
    private MainTrialPresenter presenter;

    @NonNull
    @Override
    protected MainTypePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so Provider.provide(this) has already run on this
        // fragment; getPresenter returns null before this point.
        presenter = new MainTrialPresenter(this, Provider.get(IAdsUseCase.class),
                Provider.get(IAnalyticsUseCase.class), Provider.get(EventUseCase.class),
                configUseCase, Provider.get(UserUseCase.class),
                Provider.get(VpnClientUseCase.class));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_main_trial, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.menu_premium_account == item.getItemId()) {
            // The product id is read from the current billing config each time the item is chosen
            // rather than cached.
            String productId = configUseCase.getConfig().getBillingConfig().getActivePremiumTrialId();
            return onShowView(RemoveTimerPremiumView.class, productId);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the subscribe in onResume, so timer ticks update the views only while the
        // fragment is in the foreground.
        sessionTimerUseCase.unsubscribe(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        sessionTimerUseCase.subscribe(this);
    }

    @Override
    public void onSessionTimerTick(long duration, long millis, long warning) {
        // millis is treated as elapsed time: zero or less hides the timer, otherwise the remaining
        // time is the configured duration minus millis. With a duration of 3600000 and millis of
        // 1000, rest is 3599000, shown as 00:59:59.
        if (millis > 0) {
            layoutSessionTimer.setVisibility(View.VISIBLE);
            long rest = configUseCase.getConfig().getSessionTimerConfig().getDurationMillis()
                    - millis;
            // The modulo steps keep minutes and seconds within 0 to 59, while hours are not
            // wrapped.
            tvSessionTimer.setText(String.format(Locale.ENGLISH, FORMAT_TIME,
                    TimeUnit.MILLISECONDS.toHours(rest),
                    TimeUnit.MILLISECONDS.toMinutes(rest) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(rest) % TimeUnit.MINUTES.toSeconds(1)));
        } else {
            layoutSessionTimer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVpnConnected(@NonNull VpnState.Connected vpnState) {
        super.onVpnConnected(vpnState);
        // The colour is applied after the superclass has updated the switch, location button and
        // error text.
        layoutBtnConnect.setBackgroundColor(ContextCompat.getColor(getContext(),
                R.color.main_window_on));
    }

    @Override
    public void onVpnDisconnected(@NonNull VpnState.Disconnected vpnState) {
        super.onVpnDisconnected(vpnState);
        layoutBtnConnect.setBackgroundColor(ContextCompat.getColor(getContext(),
                R.color.main_window_off));
    }

    @Override
    public void onVpnError(@NonNull VpnState.Error vpnState) {
        super.onVpnError(vpnState);
        // A session-ended error keeps the error text hidden, even though the superclass has just
        // shown it with its message.
        if (vpnState instanceof SessionEndedError) {
            tvError.setVisibility(View.GONE);
        }
        layoutBtnConnect.setBackgroundColor(ContextCompat.getColor(getContext(),
                R.color.main_window_off));
    }

    @Override
    public void showBanner(@Nullable IBannerAdView banner) {
        // Delegates to the shared helper, which leaves the container unchanged if the banner view
        // already has a parent.
        showBanner(bannerContent, banner);
    }
}
