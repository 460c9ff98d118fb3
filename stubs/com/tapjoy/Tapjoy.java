package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy SDK (not served here; an ad service is not rebuilt): a connect with an SDK key succeeds
 * and one without fails, each through its listener; no currency is kept, so the balance
 * answers 0 through its listener.
 */
public final class Tapjoy {
    private static boolean connected;

    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, String> connectFlags,
                               TJConnectListener listener) {
        connected = !TextUtils.isEmpty(sdkKey);
        if (connected) {
            listener.onConnectSuccess();
        } else {
            listener.onConnectFailure();
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setActivity(Activity activity) {
    }

    public static void setUserID(String userId) {
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        listener.onGetCurrencyBalanceResponse("coins", 0);
    }

    public static void endSession() {
    }
}
