/*
 * Adds the ad network that serves an ad to the ad's kind.
 */
package com.selrorex.model.ads;

import android.support.annotation.NonNull;

public interface IAdView extends IAdInfo {

    @NonNull
    AdNetwork.Type getNetworkType();
}
