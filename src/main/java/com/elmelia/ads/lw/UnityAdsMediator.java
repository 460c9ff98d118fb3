/*
 * Connects the SDK's Mediator calls to the static UnityAds API for interstitial and rewarded
 * placements, while banner, native and pushdown calls do nothing. init initializes UnityAds once
 * with a partner's ad unit id, then starts a request for each placement that is not yet ready.
 * Loading installs a new UnityAdListener as the global UnityAds listener, wired to either the
 * rewarded or the interstitial callback. It then either reports ready at once from the cache or
 * initializes with the placement. Showing relies on the listener and isRewarded flag set by the
 * most recent load, and the context is cast to Activity throughout.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Context;

import com.unity3d.ads.UnityAds;

import java.util.List;

/**
 * UnityAdsMediator is responsible for interaction between
 * the app, the SDK and the UnityAds ad network.
 * Only interstitials and rewarded video ads are supported here.
 */

public class UnityAdsMediator extends Mediator {
    private static final String TAG = "UnityAdsMediator";

    /**
     * Replaced on every load and null until the first one; showAd uses it to report a not-ready
     * failure.
     */
    private UnityAdListener adListener;
    /**
     * Set by the load methods and read by showAd only for log text.
     */
    private boolean isRewarded;

    public UnityAdsMediator(Partner partner, Context context) {
        super(partner, context);
    }

    @Override
    protected void clear() {
        //no-op
    }

    @Override
    protected void init(Context context, List<Partner> partnerList) {
        if (null == partnerList || partnerList.isEmpty()) {
            return;
        }

        // This local flag together with UnityAds.isInitialized() limits the ad-unit initialization
        // to at most once per init call.
        boolean initialisedOnce = false;
        for (int i = 0; i < partnerList.size(); i++) {
            Partner partner = partnerList.get(i);
            // Partners whose type is neither "rewardvideo" nor "interstitial" are skipped.
            if (partner.getType().equals("rewardvideo")) {
                if (!initialisedOnce && !UnityAds.isInitialized()) {
                    UnityAds.initialize((Activity) context, partner.getAdUnitId(), new UnityAdDummyListener());
                    ElmeliaLogger.d(TAG, "initializing unity ads: adUnitId: " + partner.getAdUnitId());
                    initialisedOnce = true;
                }
                // For each placement that is not ready, initialize is called again with the
                // placement passed as the id argument. This happens even right after the first
                // initialization.
                if (!UnityAds.isReady(partner.getAdPlacement())) {
                    UnityAds.initialize((Activity) context, partner.getAdPlacement(), new UnityAdDummyListener());
                    ElmeliaLogger.d(TAG, "initializing unity ads rewarded (native prefetch). adUnitId: " + partner.getAdUnitId() + " placement: " + partner.getAdPlacement());
                }
            } else if (partner.getType().equals("interstitial")) {
                if (!initialisedOnce && !UnityAds.isInitialized()) {
                    UnityAds.initialize((Activity) context, partner.getAdUnitId(), new UnityAdDummyListener());
                    ElmeliaLogger.d(TAG, "initializing unity ads: adUnitId: " + partner.getAdUnitId());
                    initialisedOnce = true;
                }
                if (!UnityAds.isReady(partner.getAdPlacement())) {
                    UnityAds.initialize((Activity) context, partner.getAdPlacement(), new UnityAdDummyListener());
                    ElmeliaLogger.d(TAG, "initializing unity ads interstitial (native prefetch). adUnitId: " + partner.getAdUnitId() + " placement: " + partner.getAdPlacement());
                }
            }
        }
    }

    @Override
    protected boolean isGDPRReady() {
        // Always reports ready, so this network is never held back for GDPR.
        return true;
    }

    @Override
    protected void pause() {
        //no-op
    }

    @Override
    protected void resume() {
        //no-op
    }

    @Override
    protected void loadInterstitialAd() {
        this.isRewarded = false;
        loadAd(this.isRewarded);
    }

    @Override
    protected void showInterstitialAd() {
        showAd();
    }

    @Override
    protected void loadRewardedAd() {
        this.isRewarded = true;
        loadAd(this.isRewarded);
    }

    @Override
    protected void showRewardedAd() {
        showAd();
    }

    @Override
    protected void showBannerAd() {
        // no-op
    }

    @Override
    protected void showNativeAd() {
        // no-op
    }

    @Override
    protected void showPushdownAd() {
        // no-op
    }

    private void loadAd(boolean isRewarded) {
        if (isRewarded) {
            // The listener decides which mediation callback, rewarded or interstitial, receives
            // the UnityAds events.
            adListener = new UnityAdListener(this, mPartner, mMediationRewardVideoListener);
        } else {
            adListener = new UnityAdListener(this, mPartner, mInterstitialListener);
        }
        // setListener replaces the global listener, so only the most recent load's listener
        // receives UnityAds callbacks.
        UnityAds.setListener(adListener);

        // When the placement is already cached, onUnityAdsReady is called directly so the caller
        // sees the load finish without waiting for UnityAds.
        if (UnityAds.isInitialized() && UnityAds.isReady(mPartner.getAdPlacement())) {
            ElmeliaLogger.d(TAG, "loadAd. found placement fill in native unity cache. partner: " + mPartner.getAdPlacement() + " type: " + (isRewarded ? "rewarded" : "interstitial"));
            adListener.onUnityAdsReady(mPartner.getAdPlacement());
        } else {
            UnityAds.initialize((Activity) mContext, mPartner.getAdPlacement(), adListener);
            ElmeliaLogger.d(TAG, "loadAd. type: " + (isRewarded ? "rewarded" : "interstitial") + " placement " + mPartner.getAdPlacement());
        }
    }

    private void showAd() {
        // When the placement is not ready, INTERNAL_ERROR is reported through the last listener.
        // If no load has run yet, adListener is null and nothing is reported.
        if (UnityAds.isReady(mPartner.getAdPlacement())) {
            ElmeliaLogger.d(TAG, "showAd. " + (isRewarded ? "Rewarded" : "Interstitial"));
            UnityAds.show((Activity) mContext, mPartner.getAdPlacement());
        } else {
            if (null != adListener) {
                ElmeliaLogger.d(TAG, "showAd. failed; not ready: " + (isRewarded ? "Rewarded" : "Interstitial"));
                adListener.onUnityAdsError(UnityAds.UnityAdsError.INTERNAL_ERROR, mPartner.getAdPlacement(), true);
            }
        }
    }
}
