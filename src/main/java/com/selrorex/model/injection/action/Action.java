package com.selrorex.model.injection.action;

import android.support.annotation.NonNull;

/**
 * Base of injected actions. Each run ends with one Status.
 */
public abstract class Action {

    public enum Status {
        // A full-screen ad was shown (and, for a rewarded video, not rewarded).
        SHOWN,
        REWARDED,
        // The browser opened the url.
        OPENED,
        // Not shown: the ads monitor forbade it, or the ad was not loaded and only a loaded one may show.
        SKIPPED,
        /**
         * The ad did not load within the action's timeout.
         */
        TIMEOUT,
        /**
         * No view, a failed load or show, or a url that did not open.
         */
        ERROR
    }

    public interface Completion {

        void onComplete(@NonNull Status status);
    }

    // The completion is called exactly once.
    public abstract void run(@NonNull Completion completion);
}
