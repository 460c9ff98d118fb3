package com.elmelia.ads.lw;

/**
 * What a mediator reports of a rewarded video ad. The second argument is the network's own ad
 * object, or null.
 */
interface MediationRewardVideoListener {

    void onRewardedVideoLoaded(Mediator mediator, Object ad);

    void onRewardedVideoFailed(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode);

    void onRewardedVideoShown(Mediator mediator, Object ad);

    void onRewardedVideoShownError(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode);

    void onRewardedVideoCompleted(Mediator mediator, Object ad);

    void onRewardedVideoDismissed(Mediator mediator, Object ad);
}
