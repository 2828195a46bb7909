// Stand-in for Google Mobile Ads, which is not served here: no ad ever loads, so none of these is
// ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
