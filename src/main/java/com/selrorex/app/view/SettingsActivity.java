/*
 * Settings screen that hosts a single fragment chosen by user type and restyles itself by VPN
 * connection state. The VPN client and user observers are subscribed in onPostResume and removed
 * in onPause, and the analytics screen name is set and cleared at the same points, so callbacks
 * arrive only while resumed. User updates place a fragment under one tag. VPN state changes
 * recolor the toolbar, status bar, task description and window, then reattach that fragment so its
 * view is rebuilt.
 */
package com.selrorex.app.view;

import android.app.ActivityManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.NotInitializedError;
import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.user.User;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.view.SettingsView;

public final class SettingsActivity extends BaseActivity implements SettingsView,
        VpnClientUseCase.Observer,
        UserUseCase.Subscriber {

    private static final String SCREEN_NAME = "SettingsView";
    private static final String TAG_FRAGMENT_SETTINGS = "fragment-settings";

    @BindView(R.id.toolbar) protected Toolbar toolbar;

    /**
     * Detaching then attaching forces the fragment to recreate its view, which picks up the theme
     * just set. Nothing happens if no fragment has the tag or it isn't added, and the commit is
     * skipped once state is saved because committing then throws IllegalStateException.
     */
    private void reattachFragment(@NonNull String tag) {
        final FragmentManager manager = getSupportFragmentManager();
        final Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null && fragment.isAdded()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!manager.isStateSaved()) {
                        manager.beginTransaction().detach(fragment).attach(fragment).commit();
                    }
                }
            });
        }
    }

    /**
     * Despite its name, this colors the toolbar background and, on Lollipop and later, the recents
     * task description.
     */
    private void setNavigationBarColor(@ColorRes int colorResId) {
        toolbar.setBackgroundResource(colorResId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_name),
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher),
                    ContextCompat.getColor(this, colorResId)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_settings);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // Enable the Up button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        // The toolbar Up arrow behaves like the back key.
        if (android.R.id.home == item.getItemId()) {
            this.onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Provider.get(VpnClientUseCase.class).unsubscribe(this);
        Provider.get(UserUseCase.class).unsubscribe(this);
        Provider.get(IAnalyticsUseCase.class).screen(null);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Paired with the unsubscribes in onPause, so both observers are registered only between
        // resume and pause.
        Provider.get(VpnClientUseCase.class).subscribe(this);
        Provider.get(UserUseCase.class).subscribe(this);
        Provider.get(IAnalyticsUseCase.class).screen(SCREEN_NAME);
    }

    @Override
    public void onUser(@NonNull User user) {
        // Premium is checked before trial, and every other type falls through to the free
        // fragment. Every branch uses TAG_FRAGMENT_SETTINGS, so reattachFragment finds whichever
        // fragment is current.
        if (UserType.isPremium(user.getType())) {
            replaceFragment(R.id.content,
                    TAG_FRAGMENT_SETTINGS,
                    SettingsPremiumFragment.class);
        } else if (UserType.isTrial(user.getType())) {
            replaceFragment(R.id.content,
                    TAG_FRAGMENT_SETTINGS,
                    SettingsTrialFragment.class);
        } else {
            replaceFragment(R.id.content,
                    TAG_FRAGMENT_SETTINGS,
                    SettingsFreeFragment.class);
        }
    }

    @Override
    public void onVpnClientStateChanged(@NonNull VpnState state) {
        // Connected applies the On styling. Disconnected, and any Error other than
        // NotInitializedError, apply the Off styling. Every other state, NotInitializedError
        // included, leaves the styling unchanged.
        if (state instanceof VpnState.Connected) {
            // setTheme after creation affects only views inflated later, which is why each branch
            // ends by reattaching the fragment.
            setTheme(R.style.Theme_FreeVpn_Settings_On);
            setStatusBarColor(R.color.settings_status_bar_on);
            setNavigationBarColor(R.color.settings_toolbar_on);
            getWindow().setBackgroundDrawableResource(R.color.settings_window_on);
            reattachFragment(TAG_FRAGMENT_SETTINGS);
        } else if (state instanceof VpnState.Disconnected) {
            setTheme(R.style.Theme_FreeVpn_Settings_Off);
            setStatusBarColor(R.color.settings_status_bar_off);
            setNavigationBarColor(R.color.settings_toolbar_off);
            getWindow().setBackgroundDrawableResource(R.color.settings_window_off);
            reattachFragment(TAG_FRAGMENT_SETTINGS);
        } else if (state instanceof VpnState.Error && !(state instanceof NotInitializedError)) {
            setTheme(R.style.Theme_FreeVpn_Settings_Off);
            setStatusBarColor(R.color.settings_status_bar_off);
            setNavigationBarColor(R.color.settings_toolbar_off);
            getWindow().setBackgroundDrawableResource(R.color.settings_window_off);
            reattachFragment(TAG_FRAGMENT_SETTINGS);
        }
    }

}
