/*
 * Lets callers supply the popup server domain and the popup config.
 */
package com.selrorex.model.browser_popup;

import android.support.annotation.Nullable;

public interface IBrowserPopupUseCase {

    void setDomain(@Nullable String domain);

    void setConfig(@Nullable BrowserPopupConfig config);
}
