// Stand-in for the ad service's interstitial ad, not the real SDK: it keeps the unit id and the
// request it is given and loads nothing; no network, no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class j {
    public String adUnitId;
    public f_2 request;

    public j(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(f_2 request) {
        this.request = request;
    }
}
