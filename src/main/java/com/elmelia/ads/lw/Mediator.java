package com.elmelia.ads.lw;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * One ad network in the mediation waterfall. {@link MediationManager} sets the listeners, and the
 * view to show in before it shows the ad.
 */
abstract class Mediator {
    protected final Partner mPartner;
    protected final Context mContext;
    MediationInterstitialListener mInterstitialListener;
    MediationRewardVideoListener mMediationRewardVideoListener;
    ViewGroup mAdContainer;

    Mediator(Partner partner, Context context) {
        mPartner = partner;
        mContext = context;
    }

    protected abstract void clear();

    protected abstract void init(Context context, List<Partner> partners);

    protected boolean isGDPRReady() {
        return false;
    }

    protected abstract void pause();

    protected abstract void resume();

    protected abstract void loadInterstitialAd();

    protected abstract void showInterstitialAd();

    protected abstract void loadRewardedAd();

    protected abstract void showRewardedAd();

    protected abstract void showBannerAd();

    protected abstract void showNativeAd();

    protected abstract void showPushdownAd();
}
