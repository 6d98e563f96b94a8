/*
 * Shared base for full-screen ad models. getView finds or creates one view per provider through
 * the subclass's createView and caches it. A single listener on each cached view reports SHOW and
 * CLOSED to the AdsMonitor, which decides when the next ad may appear, and to the IAdsUseCase
 * found through Provider.
 */
package com.selrorex.model.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.arch.Provider;

import java.util.HashMap;
import java.util.Map;

public abstract class FullScreenAdModel {

    private final AdsMonitor monitor;
    private final Map<AdProvider, FullScreenAdView> views = new HashMap<>();

    private final FullScreenAdView.Listener listener = new FullScreenAdView.Listener() {
        @Override
        public void onState(@NonNull FullScreenAdView view, @NonNull FullScreenAdView.State state) {
            // Other states, such as LOADED or ERROR, leave the monitor and observers untouched.
            if (FullScreenAdView.State.SHOW == state) {
                monitor.onOpened();
                Provider.get(IAdsUseCase.class).adOpened(view);
            } else if (FullScreenAdView.State.CLOSED == state) {
                monitor.onClosed();
                Provider.get(IAdsUseCase.class).adClosed(view);
            }
        }
    };

    protected FullScreenAdModel(@NonNull AdsMonitor monitor) {
        this.monitor = monitor;
    }

    @Nullable
    protected abstract FullScreenAdView createView(@NonNull AdProvider provider);

    public boolean canShow() {
        return monitor.canShow();
    }

    // The view of the first provider the factory can serve; one view is kept per provider.
    @Nullable
    public FullScreenAdView getView(@NonNull AdProvider[] providers) {
        for (AdProvider provider : providers) {
            FullScreenAdView view = views.get(provider);
            // A provider whose createView gave null is not cached, so it is tried again on each
            // call.
            if (view == null) {
                view = createView(provider);
                if (view != null) {
                    view.addListener(listener);
                    views.put(provider, view);
                }
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
