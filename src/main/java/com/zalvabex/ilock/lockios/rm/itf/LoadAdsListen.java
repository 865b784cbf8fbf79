package com.zalvabex.ilock.lockios.rm.itf;

/**
 * Outcome of an ad load started by FullManager or OpenAdsManager.
 */
public interface LoadAdsListen {
    void onLoaded();

    void onLoadError();
}
