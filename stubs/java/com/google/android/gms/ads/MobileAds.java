// Stand-in for the Google Mobile Ads SDK, not the real library: only the members this app calls.
// Every load answers "no ad" through its failure callback.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    // nothing to set up in the stand-in
    public static void initialize(Context context) {
    }
}
