/*
 * Implements the Unity Ads listener by only writing each callback to the debug log.
 * PartnerNetworksTest installs it so that a show made outside mediation reaches no mediator.
 */
package com.elmelia.ads.lw;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * The listener of Unity Ads' initialisation and prefetch: it only logs.
 */
class UnityAdDummyListener implements IUnityAdsListener {
    private static final String TAG = "UnityAdDummyListener";

    @Override
    public void onUnityAdsReady(String placementId) {
        ElmeliaLogger.d(TAG, "onUnityAdsReady: " + placementId);
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        ElmeliaLogger.d(TAG, "onUnityAdsStart: " + placementId);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // The finish state is logged as-is and has no other effect.
        ElmeliaLogger.d(TAG, "onUnityAdsFinish: " + placementId + " " + finishState);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        ElmeliaLogger.d(TAG, "onUnityAdsError: " + error + " " + message);
    }
}
