/*
 * Connects the global Unity Ads callbacks to one mediator's ad. Each instance serves a single
 * partner placement and exactly one ad type, fixed by whichever constructor built it. Ready events
 * are filtered to that placement. Start, finish and error events go to the rewarded-video listener
 * if one was given, else to the interstitial listener. Load errors are reported as NO_FILL, and
 * errors while showing as INTERNAL_ERROR.
 */
package com.elmelia.ads.lw;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Routes the Unity Ads callbacks of one partner's placement to the mediation listener of its ad
 * type.
 */
class UnityAdListener implements IUnityAdsListener {
    private static final String TAG = "UnityAdListener";

    private final Mediator mediator;
    private final Partner partner;
    /**
     * Exactly one of the two listeners is non-null, and every callback branches on the rewarded
     * one.
     */
    private final MediationRewardVideoListener rewardVideoListener;
    private final MediationInterstitialListener interstitialListener;

    UnityAdListener(Mediator mediator, Partner partner, MediationRewardVideoListener listener) {
        this.mediator = mediator;
        this.partner = partner;
        this.rewardVideoListener = listener;
        this.interstitialListener = null;
    }

    UnityAdListener(Mediator mediator, Partner partner, MediationInterstitialListener listener) {
        this.mediator = mediator;
        this.partner = partner;
        this.rewardVideoListener = null;
        this.interstitialListener = listener;
    }

    /**
     * Compares against the partner's placement, so a null placementId gives false rather than an
     * exception.
     */
    private boolean isMine(String placementId) {
        return partner.getAdPlacement().equals(placementId);
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        ElmeliaLogger.d(TAG, "onUnityAdsReady: " + placementId);
        // UnityAds keeps one listener for all placements, so ready events for other placements
        // must be dropped here. Without the check, another placement becoming ready would be taken
        // as this ad's load.
        if (!isMine(placementId)) {
            return;
        }
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardedVideoLoaded(mediator, placementId);
        } else {
            interstitialListener.onInterstitialLoaded(mediator, placementId);
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        ElmeliaLogger.d(TAG, "onUnityAdsStart: " + placementId);
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardedVideoShown(mediator, placementId);
        } else {
            interstitialListener.onInterstitialShown(mediator, placementId);
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        ElmeliaLogger.d(TAG, "onUnityAdsFinish: " + placementId + " " + finishState);
        // A finished rewarded video reports completed before dismissed. An interstitial only
        // reports dismissed.
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardedVideoCompleted(mediator, placementId);
            rewardVideoListener.onRewardedVideoDismissed(mediator, placementId);
        } else {
            interstitialListener.onInterstitialDismissed(mediator, placementId);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        ElmeliaLogger.w(TAG, "onUnityAdsError: " + error + " " + message);
        // Any general Unity Ads error is treated as the partner having no ad, and the message is
        // passed on as the reason.
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardedVideoFailed(mediator, message, LVDOConstants.LVDOErrorCode.NO_FILL);
        } else {
            interstitialListener.onInterstitialFailed(mediator, message, LVDOConstants.LVDOErrorCode.NO_FILL);
        }
    }

    /**
     * A failure to show the placement.
     */
    void onUnityAdsError(UnityAds.UnityAdsError error, String placementId, boolean showing) {
        // Unlike the listener callback above, a show failure is INTERNAL_ERROR. A rewarded video
        // reports it as a shown error, and an interstitial as a plain failure.
        ElmeliaLogger.w(TAG, "onUnityAdsError: " + error + " " + placementId + " showing: " + showing);
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardedVideoShownError(mediator, placementId, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        } else {
            interstitialListener.onInterstitialFailed(mediator, placementId, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }
}
