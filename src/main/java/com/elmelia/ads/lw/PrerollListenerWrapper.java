/*
 * Forwards each preroll callback unchanged to the app listener given at construction, so the ad
 * can report through one object whether or not the app supplied a listener.
 */
package com.elmelia.ads.lw;

/**
 * Hands every callback on to the app's listener, if any.
 */
class PrerollListenerWrapper implements PrerollAdListener {
    private final PrerollAdListener mListener;

    /**
     * The listener may be null, and then every callback does nothing.
     */
    PrerollListenerWrapper(PreRollVideoAd prerollAd, PrerollAdListener listener) {
        mListener = listener;
    }

    @Override
    public void onPrerollAdLoaded(PreRollVideoAd prerollAd) {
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
