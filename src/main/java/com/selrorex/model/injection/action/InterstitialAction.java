/*
 * Sets up a full-screen ad action for interstitial ads. It turns the chosen ShowBehavior into the
 * boolean flag that the full-screen base class takes. It reports a plain shown status once the ad
 * is up.
 */
package com.selrorex.model.injection.action;

import android.support.annotation.NonNull;

import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.FullScreenAdView;
import com.selrorex.model.ads.interstitial.InterstitialModel;

public final class InterstitialAction extends FullScreenAdAction {

    // When the action reports its status: as soon as the ad opens, or once it has closed.
    public enum ShowBehavior {
        FINISH_ON_OPEN,
        FINISH_ON_CLOSE
    }

    public InterstitialAction(@NonNull InterstitialModel model, boolean preload, boolean showForce,
                              @NonNull ShowBehavior showBehavior, boolean showOnlyLoaded, long delayMillis,
                              long timeoutMillis, @NonNull AdProvider[] providers) {
        // The trailing flag is true only for FINISH_ON_OPEN. FINISH_ON_CLOSE, or a null behavior,
        // passes false because the constant sits on the left.
        super(model, preload, showForce, showOnlyLoaded, delayMillis, timeoutMillis, providers,
                ShowBehavior.FINISH_ON_OPEN == showBehavior);
    }

    @NonNull
    @Override
    Status getShownStatus(@NonNull FullScreenAdView view) {
        // An interstitial has no reward, so the state of the view is never looked at.
        return Status.SHOWN;
    }
}
