/*
 * Shows the free user's main screen: a countdown of the remaining session time, remove-timer and
 * premium-account controls, and a banner slot. VPN state callbacks inherited from MainTypeFragment
 * set which controls are visible and the connect area's background. Most user actions go to a
 * MainFreePresenter built in onCreate. The renew button is different: it wraps a session timer
 * reset in injectionModel's pre- and post-action calls. Timer ticks are received only between
 * onResume and onPause.
 */
package com.selrorex.app.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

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
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.Injection;
import com.selrorex.model.timer.SessionTimerUseCase;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.presenter.MainFreePresenter;
import com.selrorex.presenter.MainTypePresenter;
import com.selrorex.view.MainFreeView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class MainFreeFragment extends MainTypeFragment
        implements MainFreeView, SessionTimerUseCase.Subscriber {

    /**
     * Formats hours, minutes and seconds, each padded to at least two digits. Hours are not
     * wrapped, so 100 or more hours print three digits.
     */
    private static final String FORMAT_TIME = "%02d:%02d:%02d";

    @BindView(R.id.tv_session_timer)
    protected TextView tvSessionTimer;

    @BindView(R.id.btn_remove_timer)
    protected Button btnRemoveTimer;

    @BindView(R.id.banner_content)
    protected FrameLayout bannerContent;

    @BindView(R.id.btn_premium_account)
    protected Button btnPremiumAccount;

    @BindView(R.id.layout_btn_connect)
    protected FrameLayout layoutBtnConnect;

    @BindView(R.id.layout_session_timer)
    protected ViewGroup layoutSessionTimer;

    @BindView(R.id.view_line)
    protected View viewLine;

    @BindView(R.id.tv_premium_account)
    protected TextView tvPremiumAccount;

    @Provide
    private SessionTimerUseCase sessionTimerUseCase;
    private MainFreePresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before the view exists. injectionModel and billingUseCase are inherited fields
        // read here, so they need values once super.onCreate returns.
        presenter = new MainFreePresenter(this,
                Provider.get(IAdsUseCase.class),
                Provider.get(IAnalyticsUseCase.class),
                Provider.get(EventUseCase.class),
                Provider.get(ConfigUseCase.class),
                Provider.get(UserUseCase.class),
                Provider.get(VpnClientUseCase.class),
                injectionModel,
                billingUseCase);
    }

    @NonNull
    @Override
    protected MainTypePresenter getPresenter() {
        // Returns null if called before onCreate has run.
        return presenter;
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_main_free, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (R.id.menu_premium_account == item.getItemId()) {
            // The string records where the request came from. The session-ended button passes
            // "session_ended_button" to the same call.
            presenter.premiumAccount("menu");

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void showRemoveTimer(boolean show) {
        btnRemoveTimer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.btn_remove_timer, R.id.btn_remove_timer_x})
    protected void onRemoveTimerClick() {
        // Bound to both the remove-timer button and its close button, and both pass null to the
        // presenter.
        presenter.removeTimer(null);
    }

    @OnClick(R.id.btn_renew_timer)
    protected void onRenewTimerClick() {
        // When the timer can be reset, the reset happens only if the injection reports SUCCESS,
        // while onPostAction runs for every result. When it cannot be reset, the remove-timer view
        // opens instead.
        if (sessionTimerUseCase.isCanBeReset()) {
            injectionModel.onPreAction("renew_session", new BlockInjection.Callback() {
                @Override
                public void onFinish(@NonNull String action, @NonNull Injection.Result result) {
                    super.onFinish(action, result);

                    if (Injection.Result.SUCCESS == result) {
                        sessionTimerUseCase.resetSessionTimer();
                    }

                    injectionModel.onPostAction(action);
                }
            });
        } else {
            presenter.openRemoveTimerView();
        }
    }

    @Override
    public void onSessionTimerTick(long total, long remaining, long warning) {
        if (remaining > 0) {
            layoutSessionTimer.setVisibility(View.VISIBLE);

            tvSessionTimer.setText(String.format(Locale.ENGLISH, FORMAT_TIME,
                    TimeUnit.MILLISECONDS.toHours(remaining),
                    TimeUnit.MILLISECONDS.toMinutes(remaining) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(remaining) % TimeUnit.MINUTES.toSeconds(1)));
        } else {
            layoutSessionTimer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBanner(@Nullable IBannerAdView bannerView) {
        // Places the banner, which may be null, into bannerContent through the base class helper.
        showBanner(bannerContent, bannerView);
    }

    @OnClick(R.id.btn_premium_account)
    protected void onPremiumAccountClick() {
        presenter.premiumAccount("session_ended_button");
    }

    @Override
    public void onVpnDisconnected(@NonNull VpnState.Disconnected state) {
        super.onVpnDisconnected(state);

        btnPremiumAccount.setVisibility(View.GONE);
        tvPremiumAccount.setVisibility(View.GONE);

        layoutBtnConnect.setBackgroundColor(ContextCompat.getColor(getContext(),
                R.color.main_window_off));

        viewLine.setVisibility(View.GONE);
    }

    @Override
    public void onVpnConnecting(@NonNull VpnState.Connecting state) {
        super.onVpnConnecting(state);

        btnPremiumAccount.setVisibility(View.GONE);
        tvPremiumAccount.setVisibility(View.GONE);

        viewLine.setVisibility(View.GONE);
    }

    @Override
    public void onVpnConnected(@NonNull VpnState.Connected state) {
        super.onVpnConnected(state);

        btnPremiumAccount.setVisibility(View.GONE);
        tvPremiumAccount.setVisibility(View.GONE);

        layoutBtnConnect.setBackgroundColor(ContextCompat.getColor(getContext(),
                R.color.main_window_on));

        viewLine.setVisibility(View.GONE);
    }

    @Override
    public void onVpnError(@NonNull VpnState.Error error) {
        super.onVpnError(error);

        btnPremiumAccount.setVisibility(View.GONE);
        tvPremiumAccount.setVisibility(View.GONE);

        // Only a session-ended error can show the premium button and text again, and only when
        // isPremiumAccountVisible allows it. In that case the divider line is always shown. Other
        // errors leave the line's visibility as it was.
        if (error instanceof SessionEndedError) {
            boolean visible = isPremiumAccountVisible();

            btnPremiumAccount.setVisibility(visible ? View.VISIBLE : View.GONE);
            tvPremiumAccount.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewLine.setVisibility(View.VISIBLE);
        }

        layoutBtnConnect.setBackgroundColor(ContextCompat.getColor(getContext(),
                R.color.main_window_off));
    }

    @Override
    protected CharSequence getErrorMessage(@NonNull VpnState.Error error) {
        // Html.fromHtml lets the session-ended message carry markup from its string resource.
        // Every other error uses the base class message.
        return (error instanceof SessionEndedError)
                ? Html.fromHtml(getString(R.string.error_free_session_ended))
                : super.getErrorMessage(error);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairs with the unsubscribe in onPause, so timer ticks reach this fragment only while it
        // is resumed.
        sessionTimerUseCase.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        sessionTimerUseCase.unsubscribe(this);
    }
}
