/*
 * Adapts the Tapjoy SDK to the Mediator contract for interstitial and rewarded video. init
 * connects once using the first partner's SDK key; when given an Activity, it also prefetches
 * content for the rewardvideo and interstitial placements listed among the partners. The two
 * placements are static, so a prefetched or loaded placement outlives the mediator that created
 * it, and clear deliberately leaves them alone. The load methods either rebind a ready cached
 * placement's TapjoyListener to this mediator or create a new placement and request content. Load
 * results arrive through TapjoyListener, while the show methods display content only when it is
 * ready.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.List;

public class TapjoyMediator extends Mediator {
	/**
	 * Shared by every instance and replaced whenever a new placement is created; it is reused only
	 * while its content is ready.
	 */
	private static TJPlacement interstitialPlacement;
	private static TJPlacement rewardedPlacement;
	private static final String TAG = "TapjoyMediator";

	public TapjoyMediator(Partner partner, Context context) {
		super(partner, context);
	}

	@Override
	protected void clear() {
		// never clear the tapjoy placements;  placements are set up in the init method.
	}

	/**
	 * Connects to Tapjoy with the first partner's SDK key.
	 * With an activity, also requests content for the configured placements.
	 */
	@Override
	protected void init(final Context context, final List<Partner> partners) {
		// Only an Activity can be handed to Tapjoy.setActivity, so without one init connects but
		// does not prefetch.
		final boolean isActivity = context instanceof Activity;

		setTapjoyUserId(context);

		// not an activity: connect only
		if (!Tapjoy.isConnected() && !isActivity) {
			initializeOnly(context, partners.get(0).getSdkKey());

		} else if (!Tapjoy.isConnected() && isActivity) {
			String rewardPlacementId = null;
			String interstitialPlacementId = null;

			// If several partners share a type, the last one wins; partners of other types are
			// ignored.
			for (Partner partner : partners) {
				if (partner.getType().equals("rewardvideo")) {
					rewardPlacementId = partner.getAdPlacement();
				} else if (partner.getType().equals("interstitial")) {
					interstitialPlacementId = partner.getAdPlacement();
				}
			}


			if (!Tapjoy.isConnected() && isActivity) {


				Hashtable<String,String> connectFlags = new Hashtable<String,String>();
				// Passed to Tapjoy.connect to turn SDK logging off; initializeOnly sends the same
				// flag.
				connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");

				// Final copies so the anonymous connect listener can read the placement ids.
				final String rewardedPlacementName = rewardPlacementId;
				final String interstitialPlacementName = interstitialPlacementId;

				Tapjoy.connect(context.getApplicationContext(), partners.get(0).getSdkKey(), connectFlags, new TJConnectListener() {
					@Override
					public void onConnectFailure() {
						ElmeliaLogger.d(TAG, "init. onConnectFailure");
					}

					@Override
					public void onConnectSuccess() {
						ElmeliaLogger.d(TAG, "init. onConnectSuccess");
						Tapjoy.setActivity((Activity) context);

						if (rewardedPlacementName != null  
								&& interstitialPlacementName != null) {

							// once the rewarded request is done, this listener requests the interstitial.
							TapjoyListener rewardedPlacementListener = new TapjoyListener(null, true) {
								@Override
								void onRequestDone() {
									// Runs once the rewarded prefetch request has finished,
									// whether it succeeded or failed, so the two placement
									// requests run one after the other rather than at the same
									// time.
									TapjoyListener interstitialPlacementListener = new TapjoyListener(null, false);

									TapjoyMediator.interstitialPlacement = 
									Tapjoy.getPlacement(interstitialPlacementName, 
											interstitialPlacementListener);

									TapjoyMediator.interstitialPlacement.requestContent();
								}
							};

							// only one listener assigned to placement.

							TapjoyMediator.rewardedPlacement = 
									Tapjoy.getPlacement(rewardedPlacementName, rewardedPlacementListener);

							// Results reach a listener with a null mediator, so they are not
							// reported to anyone; only onRequestDone acts on them.
							TapjoyMediator.rewardedPlacement.requestContent();


						} else if (rewardedPlacementName != null) {

							TapjoyListener rewardedPlacementListener = new TapjoyListener(null, true);

							TapjoyMediator.rewardedPlacement = 
									Tapjoy.getPlacement(rewardedPlacementName, rewardedPlacementListener);

							TapjoyMediator.rewardedPlacement.requestContent();

						} else if (interstitialPlacementName != null) {

							TapjoyListener interstitialPlacementListener = new TapjoyListener(null, false);

							TapjoyMediator.interstitialPlacement =
									Tapjoy.getPlacement(interstitialPlacementName, interstitialPlacementListener);

							TapjoyMediator.interstitialPlacement.requestContent();

						} 
					}
				});
			}
		}

	}

	/**
	 * Connects without setting an activity or requesting placements; both callbacks only log.
	 */
	private void initializeOnly(Context context, String sdkKey) {
		Hashtable<String,String> connectFlags = new Hashtable<String,String>();

		connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
		Tapjoy.connect(context.getApplicationContext(), 
				sdkKey, 
				connectFlags, 
				new TJConnectListener() {
			@Override 
			public void onConnectSuccess() {
				ElmeliaLogger.d(TAG, "onConnectSuccess");
			}

			@Override 
			public void onConnectFailure() {
				ElmeliaLogger.d(TAG, "onConnectFailure");
			}
		});
	}

	@Override
	protected void loadInterstitialAd() {
		// When not connected, the request starts a reconnect and fails at once with
		// INTERNAL_ERROR, so only a later load can succeed.
		if (!Tapjoy.isConnected()) {
			ElmeliaLogger.w(TAG, "loadInterstitialAd. not connected to tapjoy."
					+"  will re-attempt."
					+"  no-fill this request.");

			initializeOnly(mContext, mPartner.getSdkKey());

			if (mInterstitialListener != null) {
				mInterstitialListener
				.onInterstitialFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
			}

			return;
		}

		// Precondition: mContext must be an Activity, otherwise this cast throws
		// ClassCastException.
		Tapjoy.setActivity((Activity)mContext);

		// A cached placement is reused only if its content is ready and it has a listener. The
		// cast below relies on every placement here being created with a TapjoyListener.
		if (interstitialPlacement != null
				&& interstitialPlacement.isContentReady()
				&& interstitialPlacement.getListener() != null) {
			// if not null, then use it.  don't refetch.
			TapjoyListener listener = (TapjoyListener) interstitialPlacement.getListener();
			// Rebinding the prefetched listener routes later video and dismiss events to this
			// mediator. Because the request has already finished, loaded is reported directly
			// rather than through onRequestSuccess.
			listener.reset(this);
			interstitialPlacement.setVideoListener(listener);

			ElmeliaLogger.d(TAG, "loadInterstitialAd.  cached tapjoy ad available. "
								+mPartner.getAdPlacement());
			if (mInterstitialListener != null) {
				mInterstitialListener.onInterstitialLoaded(this, null);
			}
			return;
		}

		ElmeliaLogger.d(TAG, "loadInterstitialAd: " + mPartner.getAdPlacement());

		// The listener is bound to this mediator from the start, and the new placement replaces
		// the static cache entry.
		TapjoyListener listener = new TapjoyListener(this, false);
		interstitialPlacement = Tapjoy.getPlacement(mPartner.getAdPlacement(), listener);
		interstitialPlacement.setVideoListener(listener);

		interstitialPlacement.requestContent();
	}

	@Override
	protected void loadRewardedAd() {
		if (!Tapjoy.isConnected()) {
			ElmeliaLogger.w(TAG, "loadRewardedAd. not connected to tapjoy."
					+"  will re-attempt."
					+"  no-fill this request.");

			initializeOnly(mContext, mPartner.getSdkKey());

			if (mMediationRewardVideoListener != null) {
				mMediationRewardVideoListener
				.onRewardedVideoFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
			}

			return;
		}

		Tapjoy.setActivity((Activity)mContext);

		if (rewardedPlacement != null
				&& rewardedPlacement.isContentReady()
				&& rewardedPlacement.getListener() != null) {
			// if not null, then use it.  don't refetch.
			TapjoyListener listener = (TapjoyListener) rewardedPlacement.getListener();
			listener.reset(this);
			rewardedPlacement.setVideoListener(listener);
			// On the rewarded path the same listener also receives earned-currency callbacks,
			// which it only logs.
			Tapjoy.setEarnedCurrencyListener(listener);
			ElmeliaLogger.d(TAG, "loadRewardedAd.  cached tapjoy ad available. "
								+mPartner.getAdPlacement());

			if (mMediationRewardVideoListener != null) {
				mMediationRewardVideoListener.onRewardedVideoLoaded(this, null);
			}
			return;
		}

		ElmeliaLogger.d(TAG, "loadRewardedAd: " + mPartner.getAdPlacement());

		TapjoyListener listener = new TapjoyListener(this, true);
		rewardedPlacement = Tapjoy.getPlacement(mPartner.getAdPlacement(), listener);
		rewardedPlacement.setVideoListener(listener);
		Tapjoy.setEarnedCurrencyListener(listener);

		rewardedPlacement.requestContent();
	}

	@Override
	protected void pause() {
	}

	@Override
	protected void resume() {
	}

	@Override
	protected void showBannerAd() {
	}

	@Override
	protected void showInterstitialAd() {
		// If content is missing or not ready, the failure is reported through onInterstitialFailed
		// instead of showing anything.
		if (interstitialPlacement != null && interstitialPlacement.isContentReady()) {
			interstitialPlacement.showContent();
		} else {
			ElmeliaLogger.d(TAG, "No direct play video to show");

			if (mInterstitialListener != null) {
				mInterstitialListener
				.onInterstitialFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
			}
		}
	}

	private void setTapjoyUserId (Context context) {
		try {
			// The user id is set only when non-empty; any Throwable from the lookup is logged so
			// that init carries on and still connects.
			if (!TextUtils.isEmpty(Chocolate.getUserId(context))) {
				Tapjoy.setUserID(Chocolate.getUserId(context));
			}
		} catch (Throwable e) {
			ElmeliaLogger.e(TAG, "", e);
		}
	}

	@Override
	protected void showNativeAd() {
	}

	@Override
	protected void showPushdownAd() {
	}

	@Override
	protected void showRewardedAd() {
		// A rewarded ad that cannot be shown is reported as a shown-error with INTERNAL_ERROR, not
		// as a load failure.
		if (rewardedPlacement != null && rewardedPlacement.isContentReady()) {
			rewardedPlacement.showContent();
		} else {
			ElmeliaLogger.d(TAG, "No direct play video to show");

			if (mMediationRewardVideoListener != null) {
				mMediationRewardVideoListener
				.onRewardedVideoShownError(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
			}
		}
	}
}
