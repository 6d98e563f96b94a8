/*
 * Action of type "browser": the url list to open, null when absent.
 */
package com.selrorex.model.config.injection.action;

import android.support.annotation.Nullable;

public final class BrowserActionData extends ActionData {

    private String[] urls;

    @Nullable
    public String[] getUrls() {
        return urls;
    }
}
