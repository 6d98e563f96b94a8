/*
 * Action of type "interstitial", adding a show-behavior name to the shared ad settings.
 */
package com.selrorex.model.config.injection.action;

import android.support.annotation.Nullable;

public final class InterstitialActionData extends AdActionData {

    // An InterstitialAction.ShowBehavior name.
    private String showBehavior;

    @Nullable
    public String getShowBehavior() {
        return showBehavior;
    }
}
