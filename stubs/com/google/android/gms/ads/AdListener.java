// Stand-in for the mobile ads SDK's listener (see InterstitialAd).
package com.google.android.gms.ads;

/**
 * Only two callbacks here; the SDK's AdListener also has onAdFailedToLoad and onAdOpened.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
