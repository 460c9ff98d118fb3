package com.elmelia.ads.lw;

/**
 * What a mediator reports of an interstitial ad. The second argument is the network's own ad
 * object, or null.
 */
interface MediationInterstitialListener {

    void onInterstitialLoaded(Mediator mediator, Object ad);

    void onInterstitialFailed(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode);

    void onInterstitialShown(Mediator mediator, Object ad);

    void onInterstitialDismissed(Mediator mediator, Object ad);
}
