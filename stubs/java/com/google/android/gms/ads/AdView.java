// Stand-in for com.google.android.gms.ads.AdView (play-services-ads 11.0.4): a banner that shows a plain "Ad" placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {
    private final TextView placeholder;
    private AdListener listener;
    private boolean loading;

    public AdView(Context context) {
        super(context);
        placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        addView(placeholder);
    }

    // Every unit id serves the same placeholder.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        int height = (int) (density * (size.getHeight() > 0 ? size.getHeight() : 50));
        placeholder.setLayoutParams(new LayoutParams(size.width > 0 ? (int) (density * size.width) : LayoutParams.MATCH_PARENT,
                height, Gravity.CENTER));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load succeeds and calls onAdLoaded, never onAdFailedToLoad. The SDK can fail to load,
     * and it throws IllegalStateException if the ad size or unit id was not set first; this stub
     * skips that check.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    // Nothing plays in the placeholder, so there is nothing to pause or resume.
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
