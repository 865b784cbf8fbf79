// Stand-in for the Google Mobile Ads SDK, not the real library: only the members this app calls.
// Every load answers "no ad" through its failure callback.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
