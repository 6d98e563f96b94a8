/*
 * Shared base for the main VPN screen variants: it keeps the connect switch, location button,
 * error text and menu in step with VPN state, location, billing support and launch events. User
 * actions go to a presenter that each subclass supplies through getPresenter. Connecting, opening
 * locations and opening settings each pass through injectionModel.onPreAction first, and only a
 * SUCCESS result goes on to the action. Subscriptions to the VPN client, location, billing, launch
 * and the presenter are taken in onResume and dropped in onPause, so UI callbacks arrive only
 * while resumed. The view fields are filled by ButterKnife.bind in onViewCreated and are null
 * before then.
 */
package com.selrorex.app.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.AuthenticationError;
import com.android.lib_vpn.error.EmptyAddressError;
import com.android.lib_vpn.error.NoConnectionError;
import com.android.lib_vpn.error.NoNetworkError;
import com.android.lib_vpn.error.NotInitializedError;
import com.selrorex.app.R;
import com.selrorex.app.Texts;
import com.selrorex.app.widget.ButtonAutoResizeText;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.LaunchUseCase;
import com.selrorex.model.ads.IBannerAdView;
import com.selrorex.model.application.Location;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.billing.BillingUseCase;
import com.selrorex.model.billing.Purchase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.Injection;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.settings.OneClickConnectUseCase;
import com.selrorex.presenter.MainTypePresenter;
import com.selrorex.utils.LoggerUtils;
import com.selrorex.view.BaseFragment;
import com.selrorex.view.LocationView;
import com.selrorex.view.MainTypeView;
import com.selrorex.view.SettingsView;

public abstract class MainTypeFragment extends BaseFragment implements VpnClientUseCase.Observer,
        LocationUseCase.Subscriber,
        BillingUseCase.Subscriber,
        LaunchUseCase.Subscriber,
        MainTypeView {

    @BindView(R.id.btn_location)
    protected ButtonAutoResizeText btnLocation;

    @BindView(R.id.btn_connect)
    protected SwitchCompat btnConnect;

    @BindView(R.id.tv_error)
    protected TextView tvError;

    @Provide
    protected InjectionModel injectionModel;

    @Provide
    protected BillingUseCase billingUseCase;

    @Provide
    private LaunchUseCase launchUseCase;

    private MenuItem premiumAccountMenuItem;
    private MenuItem shareMenuItem;

    /**
     * Runs the "connect" pre-action. On SUCCESS the presenter connects; on any other result the
     * switch is turned back off without firing its listener, which undoes the user's toggle.
     */
    private void connect() {
        injectionModel.onPreAction("connect", new BlockInjection.Callback() {
            @Override
            public void onFinish(@NonNull String place, @NonNull Injection.Result result) {
                super.onFinish(place, result);
                if (Injection.Result.SUCCESS == result) {
                    getPresenter().connect();
                } else {
                    setConnectChecked(false);
                }
            }
        });
    }

    /**
     * Detaching the listener around setChecked keeps state callbacks from starting connect or
     * disconnect again. Reattaching it afterwards lets user toggles keep working.
     */
    private void setConnectChecked(boolean isChecked) {
        btnConnect.setOnCheckedChangeListener(null);
        btnConnect.setChecked(isChecked);
        btnConnect.setOnCheckedChangeListener(connectChangeListener);
    }


    /**
     * Maps known error types to a message, with AuthenticationError and NoConnectionError sharing
     * the server-not-available text; any other error type gives null.
     */
    protected CharSequence getErrorMessage(@NonNull VpnState.Error error) {
        if (error instanceof EmptyAddressError) {
            return getString(R.string.error_location_not_selected);
        }
        if (error instanceof NoNetworkError) {
            return getString(R.string.error_no_network);
        }
        if (error instanceof AuthenticationError) {
            return getString(R.string.error_server_not_available);
        }
        if (error instanceof NoConnectionError) {
            return getString(R.string.error_server_not_available);
        }
        //Not handled error state
        return null;
    }

    @NonNull
    protected abstract MainTypePresenter getPresenter();

    /**
     * Subclasses may override this; by default the premium item shows only when billing is
     * supported.
     */
    protected boolean isPremiumAccountVisible() {
        return billingUseCase.isSupported();
    }

    @OnClick(R.id.btn_what_is_my_ip)
    protected final void onWhatIsMyIpClick() {
        getPresenter().whatIsMyIp();
    }

    /**
     * Checking the switch starts the gated connect flow; unchecking disconnects at once, with no
     * pre-action.
     */
    private final CompoundButton.OnCheckedChangeListener connectChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        connect();
                    } else {
                        getPresenter().disconnect();
                    }
                }
            };

    @Override
    public void onBillingPurchase(@NonNull Purchase[] purchases) {
        // ignore
    }

    @Override
    public void onBillingSupported(boolean supported) {
        // Billing support can be reported before the menu is inflated, so the item may still be
        // null here; onCreateOptionsMenu applies the same visibility when it runs.
        if (premiumAccountMenuItem != null) {
            premiumAccountMenuItem.setVisible(isPremiumAccountVisible());
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before subclasses build their presenters, since they do so in their own onCreate
        // after calling super.
        Provider.provide(this);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
        shareMenuItem = menu.findItem(R.id.menu_share);
        premiumAccountMenuItem = menu.findItem(R.id.menu_premium_account);
        // Visibility is set here at inflation and again each time onBillingSupported fires.
        premiumAccountMenuItem.setVisible(isPremiumAccountVisible());
    }

    @Override
    public void onLaunched() {
        OneClickConnectUseCase useCase = Provider.get(OneClickConnectUseCase.class);
        // On a launch event, this connects automatically only when one-click connect is enabled,
        // using the same gated path as the switch.
        if (useCase.isOneClickConnect()) {
            connect();
        }
    }

    @Override
    public void onLocation(@Nullable Location[] locations, @Nullable Location current) {
        btnLocation.setTextSize(28.0f);
        // Shows the name for the current location's code, or a select-location prompt when none is
        // current; the locations array is not used.
        btnLocation.setText(current != null
                ? Texts.getLocationName(getResources(), current.getCode())
                : getString(R.string.select_location));
    }

    @OnClick(R.id.btn_location)
    protected final void onLocationClick() {
        // onPostAction is called for every result, not only SUCCESS, so each pre-action is closed
        // even when the view is not shown.
        injectionModel.onPreAction("locations", new BlockInjection.Callback() {
            @Override
            public void onFinish(@NonNull String place, @NonNull Injection.Result result) {
                super.onFinish(place, result);
                if (Injection.Result.SUCCESS == result) {
                    onShowView(LocationView.class);
                }
                injectionModel.onPostAction(place);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here report consumed at once, including settings, whose view opens later
        // from the callback; unknown ids fall through to the superclass.
        boolean consumed = true;
        if (R.id.menu_share == item.getItemId() || R.id.menu_share_2 == item.getItemId()) {
            getPresenter().share();
        } else if (R.id.menu_what_is_my_ip == item.getItemId()) {
            getPresenter().whatIsMyIp();
        } else if (R.id.menu_encourage_us == item.getItemId()) {
            getPresenter().encourageUs();
        } else if (R.id.menu_settings == item.getItemId()) {
            injectionModel.onPreAction("settings", new BlockInjection.Callback() {
                @Override
                public void onFinish(@NonNull String place, @NonNull Injection.Result result) {
                    super.onFinish(place, result);
                    if (Injection.Result.SUCCESS == result) {
                        onShowView(SettingsView.class);
                    }
                    injectionModel.onPostAction(place);
                }
            });
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onPause() {
        super.onPause();
        Provider.get(VpnClientUseCase.class).unsubscribe(this);
        Provider.get(LocationUseCase.class).unsubscribe(this);
        billingUseCase.unsubscribe(this);
        launchUseCase.unsubscribe(this);
        // Mirrors the subscriptions taken in onResume, so no callback reaches the views while the
        // fragment is paused.
        getPresenter().unsubscribe(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Provider.get(VpnClientUseCase.class).subscribe(this);
        Provider.get(LocationUseCase.class).subscribe(this);
        billingUseCase.subscribe(this);
        launchUseCase.subscribe(this);
        launchUseCase.setLaunch(false);
        getPresenter().subscribe(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ButterKnife finds the binding for the runtime class, so a subclass's binding runs and
        // chains to the shared one.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onVpnClientStateChanged(@NonNull VpnState vpnState) {
        if (vpnState instanceof VpnState.Connected) {
            onVpnConnected((VpnState.Connected) vpnState);
        } else if (vpnState instanceof VpnState.Disconnected) {
            onVpnDisconnected((VpnState.Disconnected) vpnState);
        } else if (vpnState instanceof VpnState.Connecting) {
            onVpnConnecting((VpnState.Connecting) vpnState);
        } else if (vpnState instanceof VpnState.Error && !(vpnState instanceof NotInitializedError)) {
            onVpnError((VpnState.Error) vpnState);
        }
    }

    /**
     * While connected, changing the location is disabled and the share icon switches to its on
     * state; shareMenuItem stays null until the menu is inflated.
     */
    public void onVpnConnected(@NonNull VpnState.Connected vpnState) {
        btnLocation.setEnabled(false);
        setConnectChecked(true);
        tvError.setVisibility(View.GONE);
        if (shareMenuItem != null) {
            shareMenuItem.setIcon(R.drawable.ic_share_on);
        }
    }

    public void onVpnConnecting(@NonNull VpnState.Connecting vpnState) {
        // ignore
    }

    public void onVpnDisconnected(@NonNull VpnState.Disconnected vpnState) {
        btnLocation.setEnabled(true);
        setConnectChecked(false);
        tvError.setVisibility(View.GONE);
        if (shareMenuItem != null) {
            shareMenuItem.setIcon(R.drawable.ic_share_off);
        }
    }

    /**
     * Turns the switch off and shows getErrorMessage's text. Subclasses call super first and may
     * then hide or restyle the result.
     */
    public void onVpnError(@NonNull VpnState.Error vpnState) {
        if (vpnState instanceof NotInitializedError) {
            return;
        }
        btnLocation.setEnabled(true);
        setConnectChecked(false);
        tvError.setText(getErrorMessage(vpnState));
        tvError.setVisibility(View.VISIBLE);
        if (shareMenuItem != null) {
            shareMenuItem.setIcon(R.drawable.ic_share_off);
        }
    }


    /**
     * A banner view that already has a parent leaves the container untouched, because a view can
     * have only one parent. Otherwise old content is cleared and the new view is added if present,
     * so a null banner, or a banner with a null view, just empties the container.
     */
    protected final void showBanner(@NonNull ViewGroup layoutBanner, @Nullable IBannerAdView banner) {
        View view = banner != null ? banner.banner() : null;
        if (view != null && view.getParent() != null) {
            LoggerUtils.debug("MainTypeFragment<showBanner>: Banner is already used");
            return;
        }

        if (layoutBanner.getChildCount() > 0) {
            layoutBanner.removeAllViews();
        }
        if (view != null) {
            layoutBanner.addView(view);
        }
    }
}
