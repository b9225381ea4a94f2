// Stand-in for the ad service's interstitial ad, not the real SDK: it keeps the unit id and the
// request it is given and loads nothing; no network, no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public String adUnitId;
    public AdRequest request;

    /**
     * The context is ignored here, while the real SDK's ad uses it to load.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
