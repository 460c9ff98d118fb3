package com.elmelia.ads.lw;

/**
 * Sets the ad's expiry when it loads, and hands every callback on to the app's listener, if any.
 */
class PrerollListenerWrapper implements PrerollAdListener {
    private final PreRollVideoAd mPrerollAd;
    private final PrerollAdListener mListener;

    PrerollListenerWrapper(PreRollVideoAd prerollAd, PrerollAdListener listener) {
        mPrerollAd = prerollAd;
        mListener = listener;
    }

    @Override
    public void onPrerollAdLoaded(PreRollVideoAd prerollAd) {
        mPrerollAd.setAdExpiry();
        if (mListener != null) {
            mListener.onPrerollAdLoaded(prerollAd);
        }
    }

    @Override
    public void onPrerollAdFailed(PreRollVideoAd prerollAd, LVDOConstants.LVDOErrorCode errorCode) {
        if (mListener != null) {
            mListener.onPrerollAdFailed(prerollAd, errorCode);
        }
    }

    @Override
    public void onPrerollAdContentReady() {
        if (mListener != null) {
            mListener.onPrerollAdContentReady();
        }
    }

    @Override
    public void onPrerollAdContentEnded() {
        if (mListener != null) {
            mListener.onPrerollAdContentEnded();
        }
    }

    @Override
    public void onPrerollAdContentError() {
        if (mListener != null) {
            mListener.onPrerollAdContentError();
        }
    }
}
