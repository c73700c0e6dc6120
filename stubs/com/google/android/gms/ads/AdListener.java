// Stand-in for the ads SDK: the listener an ad reports to.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
