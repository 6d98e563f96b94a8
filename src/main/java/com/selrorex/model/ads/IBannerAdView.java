/*
 * A banner ad that supplies its View for the layout, loads on demand, reports whether it is loaded
 * or loading, and pushes errors, clicks, loads, opens and closes to one listener.
 */
package com.selrorex.model.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public interface IBannerAdView extends IAdView {

    @NonNull
    View banner();

    void destroy();

    boolean isLoaded();

    boolean isLoading();

    void load();

    void setListener(@Nullable Listener listener);

    interface Listener {

        void onError(@NonNull IBannerAdView view);

        void onClicked(@NonNull IBannerAdView view);

        void onLoaded(@NonNull IBannerAdView view);

        void onOpened(@NonNull IBannerAdView view);

        void onClosed(@NonNull IBannerAdView view);
    }
}
