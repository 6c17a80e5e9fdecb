// Plain stand-in for the ad service's SDK, which is not rebuilt here: every load reports an ad.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // Reports success at once and never calls onError, unlike the SDK, which loads over the
        // network.
        adListener.onAdLoaded(this);
    }
}
