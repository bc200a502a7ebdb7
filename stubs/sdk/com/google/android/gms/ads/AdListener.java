// Stand-in for the Google Mobile Ads SDK class of this name: no ad server here, every load reports no fill.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
