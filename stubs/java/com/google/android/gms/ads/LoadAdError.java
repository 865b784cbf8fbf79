// Stand-in for the Google Mobile Ads SDK, not the real library: only the members this app calls.
// Every load answers "no ad" through its failure callback.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
