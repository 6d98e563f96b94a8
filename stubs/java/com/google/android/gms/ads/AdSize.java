// Stand-in for com.google.android.gms.ads.AdSize (play-services-ads 11.0.4).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    // Full width and automatic height, as in the SDK.
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
