package com.unity3d.ads;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Unity Ads SDK 3 (not served here; an ad service is not rebuilt): initialising
 * with an id makes that id ready; showing a ready placement plays it through the listener's start
 * and finish callbacks, and uses it up.
 */
public final class UnityAds {

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        VIDEO_PLAYER_ERROR,
        SHOW_ERROR,
        INTERNAL_ERROR
    }

    private static boolean initialized;
    private static IUnityAdsListener listener;
    private static final Set<String> readyPlacements = new HashSet<String>();

    private UnityAds() {
    }

    public static void initialize(Activity activity, String id, IUnityAdsListener initListener) {
        initialized = true;
        listener = initListener;
        readyPlacements.add(id);
        listener.onUnityAdsReady(id);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return readyPlacements.contains(placementId);
    }

    public static void setListener(IUnityAdsListener newListener) {
        listener = newListener;
    }

    public static void show(Activity activity, String placementId) {
        if (!readyPlacements.remove(placementId)) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement not ready: " + placementId);
            return;
        }
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
