/*
 * Opens served urls through a Browser and reports OPENED or ERROR at once.
 */
package com.selrorex.model.injection.action;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.browser.Browser;

public final class BrowserAction extends Action {

    private final Browser browser;
    @Nullable
    private final String[] urls;
    /**
     * Index of the url for the next run. It carries over between runs of the same object.
     */
    private int next;

    public BrowserAction(@NonNull Browser browser, @Nullable String[] urls) {
        this.browser = browser;
        this.urls = urls;
    }

    // Each run opens the next url of the list, starting again after the last.
    @Override
    public void run(@NonNull Completion completion) {
        if (urls == null || urls.length == 0) {
            completion.onComplete(Status.ERROR);
        } else {
            String url = urls[next];
            // For example, with three urls next goes 0, 1, 2, 0. It advances before the open, so a
            // failed open still moves on to the next url.
            next = (next + 1) % urls.length;
            completion.onComplete(browser.openUrl(url) ? Status.OPENED : Status.ERROR);
        }
    }
}
