/*
 * Watches every activity's lifecycle to track whether the app has a started activity and which
 * ViewRouter is in front. The config is reloaded when the count of started activities leaves zero
 * while the client is disconnected or in error. If loadConfig then returns true, the user is
 * requested. Each resume and pause stores the current time as the last-shown seconds.
 */
package com.selrorex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.lib_vpn.VpnState;
import com.selrorex.arch.ViewRouter;
import com.selrorex.model.application.IApplicationUseCase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.user.UserUseCase;

import java.util.concurrent.TimeUnit;

final class FocusModule implements Application.ActivityLifecycleCallbacks {

    private final ApplicationDelegate delegate;
    private final IApplicationUseCase applicationUseCase;
    private final ConfigUseCase configUseCase;
    private final UserUseCase userUseCase;
    private final VpnClientUseCase clientUseCase;
    /**
     * Activities started and not yet stopped. Moving from A to B starts B (2) before A stops (1),
     * so in-app navigation never brings it back to zero.
     */
    private int startedActivities;

    FocusModule(BaseVpnApplication application, IApplicationUseCase applicationUseCase, ConfigUseCase configUseCase,
                UserUseCase userUseCase, VpnClientUseCase clientUseCase, InjectionModel injectionModel) {
        this.delegate = application;
        this.applicationUseCase = applicationUseCase;
        this.configUseCase = configUseCase;
        this.userUseCase = userUseCase;
        this.clientUseCase = clientUseCase;
        application.registerActivityLifecycleCallbacks(this);
    }

    private void onShown(Activity activity, boolean resumed) {
        // Whole seconds since the epoch, truncated: 1,700,000,123,456 ms stores 1,700,000,123.
        applicationUseCase.setApplicationLastShowSeconds(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        if (activity instanceof ViewRouter) {
            // A pause sends null, so between a pause and the next resume no router is active;
            // non-ViewRouter activities leave it untouched.
            delegate.onActiveViewRouter(resumed ? (ViewRouter) activity : null);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        VpnState state = clientUseCase.getState();
        // A new config can replace the VPN client, so it is not reloaded while a connection is up or being made.
        if (startedActivities++ == 0 && (VpnState.isDisconnected(state) || VpnState.isError(state))) {
            if (configUseCase.loadConfig(false)) {
                userUseCase.user();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onShown(activity, true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onShown(activity, false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
