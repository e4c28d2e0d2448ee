// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served: ad callbacks.
package com.google.android.gms.ads;

/**
 * Only three callbacks exist here, while the library's AdListener also has onAdOpened and
 * onAdClicked.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
