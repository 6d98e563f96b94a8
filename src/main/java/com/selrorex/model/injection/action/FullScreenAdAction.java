/*
 * Shows a full-screen ad through a view from FullScreenAdModel and reports one Status. Each run
 * creates a Run listener that waits for the view to load, with an optional timeout, posts the show
 * after delayMillis, and then completes on SHOW or CLOSED depending on finishOnShow. Subclasses
 * decide only which status a shown ad gets. All timers share one main-looper Handler. finish
 * removes the listener and pending callbacks and, when preloading, starts the next load.
 */
package com.selrorex.model.injection.action;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.FullScreenAdModel;
import com.selrorex.model.ads.FullScreenAdView;

abstract class FullScreenAdAction extends Action {

    private final FullScreenAdModel model;
    private final boolean preload;
    private final boolean showForce;
    private final boolean showOnlyLoaded;
    private final long delayMillis;
    private final long timeoutMillis;
    private final AdProvider[] providers;
    /**
     * When true, the completion fires as soon as the ad reports SHOW, but the listener stays
     * attached until CLOSED.
     */
    private final boolean finishOnShow;
    private final Handler handler = new Handler(Looper.getMainLooper());

    FullScreenAdAction(@NonNull FullScreenAdModel model, boolean preload, boolean showForce, boolean showOnlyLoaded,
                       long delayMillis, long timeoutMillis, @NonNull AdProvider[] providers, boolean finishOnShow) {
        this.model = model;
        this.preload = preload;
        this.showForce = showForce;
        this.showOnlyLoaded = showOnlyLoaded;
        this.delayMillis = delayMillis;
        this.timeoutMillis = timeoutMillis;
        this.providers = providers;
        this.finishOnShow = finishOnShow;
        // Loading at construction lets the first run find the view LOADED and skip the wait.
        if (preload) {
            FullScreenAdView view = model.getView(providers);
            if (view != null) {
                view.load();
            }
        }
    }

    @NonNull
    abstract Status getShownStatus(@NonNull FullScreenAdView view);

    @Override
    public void run(@NonNull Completion completion) {
        FullScreenAdView view = model.getView(providers);
        if (view == null) {
            completion.onComplete(Status.ERROR);
        } else if (!showForce && !model.canShow()) {
            completion.onComplete(Status.SKIPPED);
        } else {
            new Run(view, completion).start();
        }
    }

    private final class Run implements FullScreenAdView.Listener {
        private final FullScreenAdView view;
        @Nullable
        private Completion completion;
        /**
         * Switches onState from watching the load to watching the display.
         */
        private boolean shown;

        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                finish(Status.TIMEOUT);
            }
        };

        private final Runnable show = new Runnable() {
            @Override
            public void run() {
                if (!showForce && !model.canShow()) {
                    finish(Status.SKIPPED);
                } else {
                    // Set first: a view may report its opening from within show().
                    shown = true;
                    // A false return ends the run at once with ERROR and releases the listener.
                    if (!view.show()) {
                        finish(Status.ERROR);
                    }
                }
            }
        };

        private Run(@NonNull FullScreenAdView view, @NonNull Completion completion) {
            this.view = view;
            this.completion = completion;
        }

        private void start() {
            view.addListener(this);
            // For example, a LOADED view with delayMillis 500 shows after 500 ms with no timeout
            // set. A view that is not loaded, with showOnlyLoaded set, gives SKIPPED at once.
            if (FullScreenAdView.State.LOADED == view.getState()) {
                handler.postDelayed(show, delayMillis);
            } else if (showOnlyLoaded) {
                finish(Status.SKIPPED);
            } else {
                // A timeout of 0 waits for the load without a limit.
                if (timeoutMillis > 0) {
                    handler.postDelayed(timeout, timeoutMillis);
                }
                // The listener was added first, so a state change reported during load() still
                // reaches onState.
                view.load();
            }
        }

        @Override
        public void onState(@NonNull FullScreenAdView view, @NonNull FullScreenAdView.State state) {
            if (shown) {
                // With finishOnShow, complete reports early but keeps the listener. The later
                // CLOSED calls finish, whose complete is then a no-op.
                if (FullScreenAdView.State.SHOW == state && finishOnShow) {
                    complete(getShownStatus(view));
                } else if (FullScreenAdView.State.CLOSED == state) {
                    finish(getShownStatus(view));
                }
            } else if (FullScreenAdView.State.LOADED == state) {
                // The load came before the timeout, so the timeout is cancelled before the show is
                // scheduled.
                handler.removeCallbacks(timeout);
                handler.postDelayed(show, delayMillis);
            } else if (FullScreenAdView.State.ERROR == state) {
                // A load ERROR ends the run. Once the ad is shown, ERROR is ignored and only
                // CLOSED ends it.
                finish(Status.ERROR);
            }
        }

        private void complete(@NonNull Status status) {
            if (completion != null) {
                // Taking and clearing the field before the call means a re-entrant finish from
                // inside the completion finds nothing left to report.
                Completion completion = this.completion;
                this.completion = null;
                completion.onComplete(status);
            }
        }

        private void finish(@NonNull Status status) {
            // Removing the listener and both callbacks turns a late timeout, show or state change
            // into a no-op.
            view.removeListener(this);
            handler.removeCallbacks(timeout);
            handler.removeCallbacks(show);
            complete(status);
            // With preload, each run ends by starting a fresh load, so the next run can find the
            // view LOADED.
            if (preload) {
                view.load();
            }
        }
    }
}
