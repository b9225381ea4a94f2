// Stand-in for the ad service's request builder, not the real SDK: a() gives an empty request.
package com.google.android.gms.ads;

public class f_2 {

    public f_2 a() {
        return this;
    }
}
