/*
 * Base class for the main-screen presenters. It turns user actions into either a VPN connect call
 * or a request that the view open a screen. A screen is named by the class of its view interface.
 */
package com.selrorex.presenter;

import android.support.annotation.NonNull;

import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.view.DisconnectView;
import com.selrorex.view.MainTypeView;
import com.selrorex.view.RateView;
import com.selrorex.view.ShareView;
import com.selrorex.view.WhatIsMyIpView;

public class MainTypePresenter {

    private final MainTypeView view;
    private final VpnClientUseCase vpnClientUseCase;

    public MainTypePresenter(@NonNull MainTypeView view, @NonNull VpnClientUseCase vpnClientUseCase) {
        this.view = view;
        this.vpnClientUseCase = vpnClientUseCase;
    }

    /**
     * Empty hooks; subclasses override them to register with, and deregister from, their use
     * cases.
     */
    public void subscribe(@NonNull MainTypeView view) {
    }

    public void unsubscribe(@NonNull MainTypeView view) {
    }

    public void connect() {
        vpnClientUseCase.connect(true);
    }

    /**
     * The disconnect dialog asks first and disconnects itself.
     */
    public void disconnect() {
        view.onShowView(DisconnectView.class);
    }

    public void whatIsMyIp() {
        // Screens are requested by interface class, and the ViewRouter behind the view decides
        // what that opens.
        view.onShowView(WhatIsMyIpView.class);
    }

    public void share() {
        view.onShowView(ShareView.class);
    }

    public void encourageUs() {
        view.onShowView(RateView.class);
    }
}
