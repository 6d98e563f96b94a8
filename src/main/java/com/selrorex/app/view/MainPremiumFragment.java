/*
 * Main fragment variant for premium users. It builds its presenter from the shared
 * VpnClientUseCase, inflates view_main_premium and hides the premium account entry.
 */
package com.selrorex.app.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.presenter.MainTypePresenter;

public final class MainPremiumFragment extends MainTypeFragment {

    private MainTypePresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so getPresenter returns null before then, and a re-created fragment
        // gets a new presenter.
        presenter = new MainTypePresenter(this, Provider.get(VpnClientUseCase.class));
    }

    @NonNull
    @Override
    protected MainTypePresenter getPresenter() {
        return presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.view_main_premium, container, false);
    }

    /**
     * The user already has premium.
     */
    @Override
    protected boolean isPremiumAccountVisible() {
        return false;
    }
}
