package com.elmelia.ads.lw;

/**
 * What an {@link MVDOMediaPlayer} reports of the VAST ad it plays.
 */
interface ElmeliaPrerollAdListener {

    void onPrerollAdCompleted(MVDOMediaPlayer player);

    void onPrerollAdClicked(MVDOMediaPlayer player);

    void onPrerollAdFailed(MVDOMediaPlayer player, LVDOConstants.LVDOErrorCode errorCode);
}
