/*
 * Runs one mediation waterfall per load. load fetches the ad unit's partner list on a request
 * thread. On the UI thread, readPartners appends the partners and loadNextPartner tries them in
 * order. Each mediator answers through the two listener interfaces: mLoadingMediator marks the one
 * whose answer counts, and winningMediator marks the one that filled. show puts the winner in the
 * ad view or the Activity's content view. Each way out of showing (dismiss, show error, winner
 * failure) ends in play(), which replaces the view's children with the content player. When no
 * partner fills, the app's onPrerollAdFailed gets the last error.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.MediaController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the mediation waterfall of one ad unit: asks the ad server for its partners, loads them in
 * order until one fills, shows the winner, then plays the content video.
 */
class MediationManager implements MediationInterstitialListener, MediationRewardVideoListener {
    private static final String TAG = "MediationManager";

    /**
     * Null until a partner fills, and null again after expire().
     */
    Mediator winningMediator;
    /**
     * Picks the container in show(): the Activity's content root when true, the ad view otherwise.
     */
    boolean mFullscreen;

    private final Context mContext;
    private PreRollVideoAd mAdView;
    private boolean mPrefetch;
    private PrerollAdListener mListener;
    private String mVideoUri;
    private MediaController mMediaController;
    /**
     * Holds the partners in server order; entries that share a name are kept, and init gets all of
     * them.
     */
    private final List<Partner> mPartners = new ArrayList<Partner>();
    /**
     * Starts at -1 so the first increment in loadNextPartner gives index 0.
     */
    private int mPartnerIndex = -1;
    /**
     * Only this mediator's load callbacks move the waterfall on; it is null when nothing is
     * loading.
     */
    private Mediator mLoadingMediator;

    MediationManager(Context context, PreRollVideoAd adView, boolean fullscreen) {
        mContext = context;
        mAdView = adView;
        mFullscreen = fullscreen;
    }

    void setPrefetch(boolean prefetch) {
        mPrefetch = prefetch;
    }

    void setListener(PrerollAdListener listener) {
        mListener = listener;
    }

    void setAdView(PreRollVideoAd adView) {
        mAdView = adView;
    }

    void setMediaController(MediaController mediaController) {
        mMediaController = mediaController;
    }

    /**
     * Keeps the content path and app listener that later callbacks use.
     */
    void configure(Context context, LVDOAdSize adSize, String videoUri, MediaController mediaController,
                   PrerollAdListener listener) {
        mVideoUri = videoUri;
        mMediaController = mediaController;
        mListener = listener;
    }

    /**
     * Sends the mediation request for the ad unit off the UI thread, then runs the waterfall on it.
     */
    void load(Context context, LVDOAdRequest adRequest, String adUnitId, LVDOAdSize adSize, String videoUri,
              MediaController mediaController, PrerollAdListener listener) {
        configure(context, adSize, videoUri, mediaController, listener);
        // Uri.encode escapes the ad unit id, so it stays a single path segment.
        String url = context.getString(R.string.elmelia_ad_server_url) + "/mediation/" + Uri.encode(adUnitId);
        ElmeliaLogger.d(TAG, "load: " + url + " prefetch: " + mPrefetch);
        LVDOAdUtil.executeHttpGet(url, TAG, new LVDOAdUtil.HttpGetListener() {
            @Override
            public void onResponse(final String body) {
                LVDOAdUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        readPartners(body);
                        // NO_FILL is the error reported if no partner can be tried; for example, a
                        // null body adds nothing and the app gets onPrerollAdFailed(NO_FILL).
                        loadNextPartner(LVDOConstants.LVDOErrorCode.NO_FILL);
                    }
                });
            }
        });
    }

    private void readPartners(String body) {
        // A failed or non-200 GET adds no partners.
        if (body == null) {
            return;
        }
        try {
            JSONArray partners = new JSONObject(body).getJSONArray("partners");
            for (int i = 0; i < partners.length(); i++) {
                mPartners.add(new Partner(partners.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // An error part way through keeps the partners read before it.
            ElmeliaLogger.e(TAG, "bad mediation answer", e);
        }
    }

    private void loadNextPartner(LVDOConstants.LVDOErrorCode lastError) {
        mPartnerIndex++;
        if (mPartnerIndex >= mPartners.size()) {
            mLoadingMediator = null;
            if (mListener != null) {
                // Reports the last tried partner's error. For example, A fails with INTERNAL_ERROR
                // and then B fails with NO_FILL, so NO_FILL is reported.
                mListener.onPrerollAdFailed(mAdView, lastError);
            }
            return;
        }
        Partner partner = mPartners.get(mPartnerIndex);
        Mediator mediator = createMediator(partner);
        if (mediator == null) {
            ElmeliaLogger.w(TAG, "unknown partner: " + partner.getName());
            // An unknown name is skipped and the previous error is carried on; each skip adds one
            // recursion frame.
            loadNextPartner(lastError);
            return;
        }
        // Set before init and load, so a callback made during those calls still matches in
        // onLoaded or onLoadFailed.
        mLoadingMediator = mediator;
        mediator.mInterstitialListener = this;
        mediator.mMediationRewardVideoListener = this;
        try {
            // init gets every partner entry with this name, not just the current one.
            mediator.init(mContext, partnersNamed(partner.getName()));
            if ("rewardvideo".equals(partner.getType())) {
                mediator.loadRewardedAd();
            } else {
                mediator.loadInterstitialAd();
            }
        } catch (RuntimeException e) {
            ElmeliaLogger.e(TAG, "load failed: " + partner.getName(), e);
            // A RuntimeException from init or load counts as INTERNAL_ERROR; because this mediator
            // is still mLoadingMediator, the waterfall moves on.
            onLoadFailed(mediator, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    private Mediator createMediator(Partner partner) {
        if ("Tapjoy".equals(partner.getName())) {
            return new TapjoyMediator(partner, mContext);
        } else if ("UnityAds".equals(partner.getName())) {
            return new UnityAdsMediator(partner, mContext);
        } else if ("Chocolate".equals(partner.getName())) {
            return new ChocolateMediator(partner, mContext);
        }
        // Names other than the three matched above give null, and loadNextPartner skips them.
        return null;
    }

    private List<Partner> partnersNamed(String name) {
        List<Partner> partners = new ArrayList<Partner>();
        for (Partner partner : mPartners) {
            if (partner.getName().equals(name)) {
                partners.add(partner);
            }
        }
        return partners;
    }

    private void onLoaded(Mediator mediator) {
        // Ignores late answers from a mediator that already failed or was passed over.
        if (mediator != mLoadingMediator) {
            return;
        }
        mLoadingMediator = null;
        winningMediator = mediator;
        mAdView.setAdExpiry();
        if (mListener != null) {
            mListener.onPrerollAdLoaded(mAdView);
        }
    }

    /**
     * Before the ad loaded, the waterfall goes on with the next partner; the winner's failure
     * means its ad failed to show, so the content plays.
     */
    private void onLoadFailed(Mediator mediator, LVDOConstants.LVDOErrorCode errorCode) {
        // A winner's failure plays the content, a loading mediator's failure tries the next
        // partner, and any other failure is ignored.
        if (mediator == winningMediator) {
            play();
        } else if (mediator == mLoadingMediator) {
            loadNextPartner(errorCode);
        }
    }

    String getPartnerName() {
        // Returns "" before a partner fills and after expire().
        return winningMediator != null ? winningMediator.mPartner.getName() : "";
    }

    void expire() {
        if (winningMediator != null) {
            // Lets the winner drop its loaded data before the reference is cleared.
            winningMediator.clear();
            winningMediator = null;
        }
    }

    void show() {
        // Needs a winner, so it must follow onPrerollAdLoaded. In fullscreen mode, the ad view's
        // context must be an Activity, because of the cast.
        winningMediator.mAdContainer = mFullscreen
                ? (ViewGroup) ((Activity) mAdView.getContext()).findViewById(android.R.id.content)
                : mAdView;
        // Uses the same type rule as loading, so a partner is shown the way it was loaded.
        if ("rewardvideo".equals(winningMediator.mPartner.getType())) {
            winningMediator.showRewardedAd();
        } else {
            winningMediator.showInterstitialAd();
        }
    }

    /**
     * Plays the content video in the ad view, in place of whatever the view held.
     */
    void play() {
        // Runs inline, not posted. It destroys any content player in the view and removes every
        // child, the ad included.
        new DestroyViewTask(mAdView).run();
        // With a null or empty path, the view is left empty and no content plays.
        if (TextUtils.isEmpty(mVideoUri)) {
            ElmeliaLogger.w(TAG, "play: no content video path");
            return;
        }
        AbstractContentVideoPlayer player = new MainContentVideoPlayerImpl(mAdView.getContext(), mListener, mVideoUri);
        // The player is attached before play() is called on it.
        mAdView.addView(player);
        player.play();
    }

    @Override
    public void onInterstitialLoaded(Mediator mediator, Object ad) {
        onLoaded(mediator);
    }

    @Override
    public void onInterstitialFailed(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
        onLoadFailed(mediator, errorCode);
    }

    @Override
    public void onInterstitialShown(Mediator mediator, Object ad) {
        ElmeliaLogger.d(TAG, "interstitial shown: " + mediator.mPartner.getName());
    }

    @Override
    public void onInterstitialDismissed(Mediator mediator, Object ad) {
        // Ending an interstitial always moves on to the content video.
        play();
    }

    @Override
    public void onRewardedVideoLoaded(Mediator mediator, Object ad) {
        onLoaded(mediator);
    }

    @Override
    public void onRewardedVideoFailed(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
        onLoadFailed(mediator, errorCode);
    }

    @Override
    public void onRewardedVideoShown(Mediator mediator, Object ad) {
        ElmeliaLogger.d(TAG, "rewarded video shown: " + mediator.mPartner.getName());
    }

    @Override
    public void onRewardedVideoShownError(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
        // A rewarded ad that fails while showing still leads to the content video.
        play();
    }

    @Override
    public void onRewardedVideoCompleted(Mediator mediator, Object ad) {
        ElmeliaLogger.d(TAG, "rewarded video completed: " + mediator.mPartner.getName());
    }

    @Override
    public void onRewardedVideoDismissed(Mediator mediator, Object ad) {
        play();
    }
}
