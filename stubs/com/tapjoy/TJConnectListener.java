package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK (not served here; an ad service is not rebuilt): told how a connect went.
 */
public interface TJConnectListener {

    void onConnectSuccess();

    void onConnectFailure();
}
