package com.zalvabex.ilock.lockios.rm.itf;

/**
 * Events of a full-screen ad shown by FullManager or OpenAdsManager. onAdsIsNull means there was
 * no loaded ad to show.
 */
public interface ShowAdsListen {
    void onShowError();

    void onShowed();

    void onCloseAds();

    void onClickAds();

    void onAdsIsNull();
}
