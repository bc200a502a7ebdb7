// Stand-in for the Google Mobile Ads SDK class of this name: only a width and height in dp (negative = fit the screen).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
