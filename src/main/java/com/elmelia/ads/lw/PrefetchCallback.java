package com.elmelia.ads.lw;

/**
 * The listener of a prefetch: a loaded ad waits in
 * {@link PreRollVideoAd#sPrefetchedPrerollVideoAd} for the next loadAd.
 */
class PrefetchCallback implements PrerollAdListener {
    private static final String TAG = "PrefetchCallback";

    @Override
    public void onPrerollAdLoaded(PreRollVideoAd prerollAd) {
        PreRollVideoAd.sPrefetchedPrerollVideoAd = prerollAd;
        ElmeliaLogger.i(TAG, "prefetched: " + prerollAd.getWinningPartnerName());
    }

    @Override
    public void onPrerollAdFailed(PreRollVideoAd prerollAd, LVDOConstants.LVDOErrorCode errorCode) {
        ElmeliaLogger.i(TAG, "prefetch failed: " + errorCode);
    }

    @Override
    public void onPrerollAdContentReady() {
    }

    @Override
    public void onPrerollAdContentEnded() {
    }

    @Override
    public void onPrerollAdContentError() {
    }
}
