/*
 * setConfig is the entry point. Each call cancels any pending show, checks the stored show count
 * and last-show time against the config, and schedules one delayed fetch of the URL on the main
 * looper. A show is recorded only when the server returns a non-empty URL.
 */
package com.selrorex.model.browser_popup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selrorex.model.ResponseCallback;

import java.util.concurrent.TimeUnit;

// Opens the popup URL from the user service in the browser: when enabled, under the show limit,
// an interval after the last show, and a delay after the config arrives.
public final class BrowserPopupUseCase implements IBrowserPopupUseCase {

    private final Context context;
    private final BrowserPopupLocalRepository localRepository;
    private final BrowserPopupRemoteRepository remoteRepository;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A single shared Runnable, so that removeCallbacks can cancel the pending show by identity.
     */
    private final Runnable show = new Runnable() {
        @Override
        public void run() {
            remoteRepository.popupUrl(new ResponseCallback<String>() {
                @Override
                public void onError(@NonNull Throwable throwable) {
                    // A failed fetch is only logged: nothing is recorded, and no retry happens
                    // until setConfig runs again.
                    throwable.printStackTrace();
                }

                @Override
                public void onSuccess(@NonNull String url) {
                    if (!TextUtils.isEmpty(url)) {
                        // The show is recorded before the browser is started.
                        localRepository.addShow(nowSeconds());
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            });
        }
    };

    public BrowserPopupUseCase(@NonNull Context context, @NonNull BrowserPopupLocalRepository localRepository,
                               @NonNull BrowserPopupRemoteRepository remoteRepository) {
        this.context = context;
        this.localRepository = localRepository;
        this.remoteRepository = remoteRepository;
    }

    @Override
    public void setDomain(@Nullable String domain) {
        remoteRepository.setDomain(domain);
    }

    @Override
    public void setConfig(@Nullable BrowserPopupConfig config) {
        // Cancelling first means a new config replaces a pending show rather than adding a second
        // one, and a null or disabled config simply cancels.
        handler.removeCallbacks(show);
        // Example: maxShows 3 with 2 shows so far passes the count check, but with an interval of
        // 3600, a last show at 1000 and now at 4000 the gap is 3000, so nothing is scheduled.
        if (config != null && config.isEnabled()
                && localRepository.getShows() < config.getMaxShows()
                && nowSeconds() - localRepository.getLastShowSeconds() >= config.getIntervalSeconds()) {
            // A delay of 0 runs the show on the next turn of the main loop.
            handler.postDelayed(show, TimeUnit.SECONDS.toMillis(config.getDelaySeconds()));
        }
    }

    private static long nowSeconds() {
        // Whole seconds since the epoch, the same unit that addShow stores.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }
}
