package com.zalvabex.ilock.lockios.lockscreen;

/**
 * Media card commands sent to the service that holds the media controller.
 */
public interface MusicControlResult {
    /**
     * action is "data_play", "data_pre" or "data_nex".
     */
    void onControlMedia(String action);

    void onSeekTo(long position);
}
