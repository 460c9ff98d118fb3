/*
 * Relays Tapjoy SDK callbacks to the listeners held on a Mediator, sending each event to the
 * reward-video listener or the interstitial listener according to a flag fixed at construction.
 * Connection, placement-request and video events are forwarded, while the currency, purchase and
 * reward callbacks only log. When no mediator is attached, as for placements prefetched at init,
 * request results go to onRequestDone instead, which a subclass can override to start another
 * request. reset attaches a mediator later, so a cached placement's callbacks reach whichever
 * mediator is loading it.
 */
package com.elmelia.ads.lw;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

class TapjoyListener implements 
TJConnectListener, 
TJEarnedCurrencyListener, 
TJGetCurrencyBalanceListener,
TJPlacementListener,
TJPlacementVideoListener {
	private static final String TAG = "TapjoyMediator";
	/**
	 * Null for listeners created during the init prefetch and set later through reset; each
	 * dispatching callback checks it before calling through.
	 */
	private Mediator mediator;
	/**
	 * Chooses which listener on the mediator receives each event: true routes to
	 * mMediationRewardVideoListener, false to mInterstitialListener.
	 */
	private boolean isRewarded;

	TapjoyListener(Mediator mediator, boolean isReward) {
		isRewarded = isReward;
		this.mediator = mediator;
	}

	@Override
	public void onConnectFailure() {
		ElmeliaLogger.e(TAG, "onConnectFailure. mediator: "+mediator);

		// With no mediator attached there is no pending request to fail, so the failure is only
		// logged.
		if (mediator == null) {
			return;
		}

		if (isRewarded) {
			mediator.mMediationRewardVideoListener
            .onRewardedVideoFailed(mediator, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
		} else {
			mediator.mInterstitialListener
            .onInterstitialFailed(mediator, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
		}
	}

	@Override
	public void onConnectSuccess() {
		ElmeliaLogger.d(TAG, "onConnectSuccess. mediator: "+mediator);
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		ElmeliaLogger.d(TAG, "onContentDismiss. placement: "+placement.getName()+" mediator: "+mediator);

		if (mediator == null) {
			return;
		}

		// Dismissal goes to the listener matching the ad kind; the placement is passed so the
		// receiver can tell which one closed.
		if (isRewarded) {
			mediator.mMediationRewardVideoListener.onRewardedVideoDismissed(mediator, placement);
		} else {
			mediator.mInterstitialListener.onInterstitialDismissed(mediator, placement);
		}
	}

	@Override
	public void onContentReady(TJPlacement placement) {
		ElmeliaLogger.d(TAG, "onContentReady.  placement: "+placement.getName()+" mediator: "+mediator);
	}

	@Override
	public void onContentShow(TJPlacement placement) {
		ElmeliaLogger.d(TAG, "onContentShow. placement: "+placement.getName()+" mediator: "+mediator);
	}

	@Override
	public void onEarnedCurrency(String currencyName, int amount) {
		ElmeliaLogger.d(TAG, "onEarnedCurrency "+amount+" "+currencyName+" mediator: "+mediator);
	}

	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
		ElmeliaLogger.d(TAG, "onGetCurrencyBalanceResponse. "+balance+" "+currencyName+" mediator: "+mediator);
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {
		ElmeliaLogger.d(TAG, "onGetCurrencyBalanceResponseFailure. "+error+" mediator: "+mediator);
	}

	@Override
	public void onPurchaseRequest(TJPlacement pl, TJActionRequest req, String str) {
		ElmeliaLogger.d(TAG, "onPurchaseRequest. mediator: "+mediator);
	}

	/**
	 * Called when a request finishes while no mediator is attached.
	 * Overridden to chain a further request.
	 */
    void onRequestDone() {
    	// nothing to do... handled by override
    }

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		ElmeliaLogger.d(TAG, "onRequestFailure. "
				+"placement: " + placement.getName() 
				+ " failed with error: " + error.message
				+ "...error code..."+error.code+" mediator: "+mediator);

		// A null mediator means this request came from the init prefetch, so control passes to
		// onRequestDone, which lets a chained listener go on to its next request even after a
		// failure.
		if (mediator == null) {
			onRequestDone();
			return;
		}

		if (isRewarded) {
			mediator.mMediationRewardVideoListener
            .onRewardedVideoFailed(mediator, placement, LVDOConstants.LVDOErrorCode.NO_FILL);
		} else {
			mediator.mInterstitialListener
            .onInterstitialFailed(mediator, null, LVDOConstants.LVDOErrorCode.NO_FILL);
		}
	}

	@Override
	public void onRequestSuccess(TJPlacement placement) {
		ElmeliaLogger.d(TAG, "onRequestSuccess."
				+" isContentAvailable: " + placement.isContentAvailable()
				+ " placement: " + placement.getName()
				+" mediator: "+mediator);

		// Same prefetch case as a failure: the result is not reported anywhere, and onRequestDone
		// runs whether or not content arrived.
		if (mediator == null) {
			onRequestDone();
			return;
		}

		// Check if an ad is available for the request
		if (placement.isContentAvailable()) {
			if (isRewarded) {
				mediator.mMediationRewardVideoListener.onRewardedVideoLoaded(mediator, placement);
			} else {
				mediator.mInterstitialListener.onInterstitialLoaded(mediator, placement);
			}

			return;
		}

		// A successful request with no content available counts as NO_FILL, so the mediator sees a
		// failure rather than a load.
		if (isRewarded) {
			mediator.mMediationRewardVideoListener
            .onRewardedVideoFailed(mediator, placement, LVDOConstants.LVDOErrorCode.NO_FILL);
		} else {
			mediator.mInterstitialListener
            .onInterstitialFailed(mediator, placement, LVDOConstants.LVDOErrorCode.NO_FILL);
		}
	}

	@Override
	public void onRewardRequest(TJPlacement pl, TJActionRequest req, String str, int num) {
		ElmeliaLogger.d(TAG, "onRewardRequest ... mediator: "+mediator);
	}

	@Override
	public void onVideoComplete(TJPlacement placement) {
		ElmeliaLogger.d(TAG, "onVideoComplete: " + placement.getName()+" mediator: "+mediator);

		if (mediator == null) {
			return;
		}

		// Only the rewarded path asks for the currency balance; the reply comes back to this
		// object's onGetCurrencyBalanceResponse, which only logs. The session is then ended for
		// both ad kinds, but only when a mediator is attached.
		if (isRewarded) {
			Tapjoy.getCurrencyBalance(this);
			mediator.mMediationRewardVideoListener.onRewardedVideoCompleted(mediator, null);
		}

		// end the Tapjoy session
		Tapjoy.endSession();
	}

	@Override
	public void onVideoError(TJPlacement placement, String error) {
		ElmeliaLogger.d(TAG, "onVideoError: " + error + " for " + placement.getName()+" mediator: "+mediator);

		if (mediator == null) {
			return;
		}

		if (isRewarded) {
			mediator.mMediationRewardVideoListener
            .onRewardedVideoShownError(mediator, null, LVDOConstants.LVDOErrorCode.VIDEO_PLAYBACK_ERROR);
		} else {
			// The interstitial listener has no shown-error callback, so playback errors on that
			// path are reported through onInterstitialFailed.
			mediator.mInterstitialListener.onInterstitialFailed(mediator, null, LVDOConstants.LVDOErrorCode.VIDEO_PLAYBACK_ERROR);
		}
	}

	@Override
	public void onVideoStart(TJPlacement placement) {
		ElmeliaLogger.d(TAG, "onVideoStart: " + placement.getName()+" mediator: "+mediator);
		if (mediator == null) {
			return;
		}

		if (isRewarded) {
			mediator.mMediationRewardVideoListener.onRewardedVideoShown(mediator, placement);
		} else {
			mediator.mInterstitialListener.onInterstitialShown(mediator, placement);
		}
	}

	/**
	 * Called by TapjoyMediator when it reuses a ready cached placement, so later show, dismiss and
	 * video events go to the mediator now loading.
	 */
	void reset(Mediator mediator) {
		this.mediator = mediator;
	}

}
