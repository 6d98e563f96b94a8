/*
 * Names the kinds of ad the app knows: banner, interstitial and rewarded video.
 */
package com.selrorex.model.ads;

public interface Ad {

    enum Type {
        BANNER,
        INTERSTITIAL,
        REWARDED_VIDEO
    }
}
