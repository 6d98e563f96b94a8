/*
 * Popup settings read by BrowserPopupUseCase.setConfig: an on/off switch, the delay before
 * showing, the minimum seconds between shows, and a cap on the total number of shows.
 */
package com.selrorex.model.browser_popup;

public final class BrowserPopupConfig {

    private boolean enabled;
    private long delaySeconds;
    private long intervalSeconds;
    private int maxShows;

    public boolean isEnabled() {
        return enabled;
    }

    public long getDelaySeconds() {
        return delaySeconds;
    }

    public long getIntervalSeconds() {
        return intervalSeconds;
    }

    public int getMaxShows() {
        return maxShows;
    }
}
