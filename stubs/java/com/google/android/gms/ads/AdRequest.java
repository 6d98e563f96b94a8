// Stand-in for com.google.android.gms.ads.AdRequest (play-services-ads 11.0.4): carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
