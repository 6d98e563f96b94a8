/*
 * Builds banner views; a null result makes AdsUseCase try the next provider.
 */
package com.selrorex.model.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface AdsFactory {

    @Nullable
    IBannerAdView createBanner(@NonNull AdProvider provider);

    @Nullable
    IBannerAdView createDisconnectBanner(@NonNull AdProvider provider);
}
