package com.elmelia.ads.lw;

/**
 * An app's listener for a {@link PreRollVideoAd}: the ad's load result, then its content video.
 */
public interface PrerollAdListener {

    void onPrerollAdLoaded(PreRollVideoAd prerollAd);

    void onPrerollAdFailed(PreRollVideoAd prerollAd, LVDOConstants.LVDOErrorCode errorCode);

    void onPrerollAdContentReady();

    void onPrerollAdContentEnded();

    void onPrerollAdContentError();
}
