/*
 * Base for interstitial views that fixes their ad kind to INTERSTITIAL, leaving loading and
 * showing to FullScreenAdView and its subclasses.
 */
package com.selrorex.model.ads.interstitial;

import android.support.annotation.NonNull;

import com.selrorex.model.ads.Ad;
import com.selrorex.model.ads.FullScreenAdView;

public abstract class InterstitialView extends FullScreenAdView {

    @NonNull
    @Override
    public Ad.Type getType() {
        return Ad.Type.INTERSTITIAL;
    }
}
