package com.selrorex.model.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;

/**
 * A full-screen ad may show only when the screen is on, or showing with the screen off is allowed,
 * and the interval since the last ad has passed.
 */
public final class AdsMonitor {

    private long intervalMillis;
    private long coverDurationMillis;
    private boolean showOnScreenOff;
    private boolean screenOn;
    // When the last full-screen ad went away; -1 before the first one.
    private long endMillis = -1;

    @SuppressWarnings("deprecation")
    public AdsMonitor(@NonNull Context context) {
        // isInteractive needs API 20; the app runs from API 19.
        screenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast keeps screenOn current after the one-time reading in the
                // constructor.
                screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
            }
        }, filter);
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void setCoverDurationMillis(long coverDurationMillis) {
        this.coverDurationMillis = coverDurationMillis;
    }

    public void setShowOnScreenOff(boolean showOnScreenOff) {
        this.showOnScreenOff = showOnScreenOff;
    }

    public boolean canShow() {
        // elapsedRealtime ignores changes to the wall clock. For example, with an interval of
        // 60000, a close at 100000 allows the next ad at 160000. An open at 100000 with a cover of
        // 30000 and no reported close allows it at 190000.
        return (screenOn || showOnScreenOff)
                && (endMillis < 0 || SystemClock.elapsedRealtime() >= endMillis + intervalMillis);
    }

    // An open ad is taken to cover the screen until it closes, but for no longer than the cover
    // duration, so that a close the SDK never reports does not stop every later ad.
    void onOpened() {
        endMillis = SystemClock.elapsedRealtime() + coverDurationMillis;
    }

    void onClosed() {
        // A reported close replaces the estimate set by onOpened, so the interval counts from the
        // real close.
        endMillis = SystemClock.elapsedRealtime();
    }
}
