/*
 * Loads a VAST ad from the partner's placement URL, follows one Wrapper level to its inner ad, and
 * reports to the interstitial or rewarded listener chosen by the partner's type. fetchVast does
 * its HTTP on a request thread. There, onVastAdTagUri fills vastAdTagUrl, which fetchVast reads
 * right after building the parser. The final parser is handed to the UI thread and kept in
 * vastParser. showAd then plays it in an MVDOMediaPlayer inside mAdContainer, which the caller
 * must set first, and the player reports completion, click or failure back here.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * The mediator of the SDK's own VAST ads: the partner's ad placement is the VAST tag URL, and
 * the ad plays in an {@link MVDOMediaPlayer}.
 */
public class ChocolateMediator extends Mediator implements MVDOVastXmlParser.WrapperListener,
        ElmeliaPrerollAdListener {
    private static final String TAG = "ChocolateMediator";

    private MVDOVastXmlParser vastParser;
    private String vastAdTagUrl;

    public ChocolateMediator(Partner partner, Context context) {
        super(partner, context);
    }

    /**
     * Uses equals on the literal, so a null type counts as not rewarded and goes to the
     * interstitial listener.
     */
    private boolean isRewarded() {
        return "rewardvideo".equals(mPartner.getType());
    }

    @Override
    protected void clear() {
        // Called from MediationManager.expire; drops the parsed VAST kept since the load.
        vastParser = null;
    }

    @Override
    protected void init(Context context, List<Partner> partners) {
        // nothing to set up: each load fetches its own VAST
    }

    @Override
    protected void pause() {
    }

    @Override
    protected void resume() {
    }

    @Override
    protected void loadInterstitialAd() {
        // The partner's ad placement is the VAST tag URL; null marks this as the outer fetch.
        fetchVast(mPartner.getAdPlacement(), null);
    }

    @Override
    protected void loadRewardedAd() {
        fetchVast(mPartner.getAdPlacement(), null);
    }

    @Override
    public void onVastAdTagUri(String vastAdTagUrl) {
        // fetchVast reads this field right after constructing a parser, to decide whether to
        // follow a Wrapper.
        this.vastAdTagUrl = vastAdTagUrl;
    }

    /**
     * Fetches and parses a VAST. A Wrapper's tag URL is fetched in turn, and its ad's media file is
     * added to the wrapper's parser.
     */
    private void fetchVast(final String url, final MVDOVastXmlParser wrapperParser) {
        LVDOAdUtil.executeHttpGet(url, TAG, new LVDOAdUtil.HttpGetListener() {
            @Override
            public void onResponse(String vast) {
                // Reset before parsing, so a tag URL left from an earlier response is not followed
                // again.
                vastAdTagUrl = null;
                MVDOVastXmlParser parser = null;
                try {
                    // A null body, from a failed or non-200 GET, leaves parser null and ends as
                    // NO_FILL in onVastLoaded.
                    if (vast != null) {
                        parser = new MVDOVastXmlParser(ChocolateMediator.this, vast);
                    }
                } catch (Exception e) {
                    // A parse exception is logged and then handled like a missing response.
                    ElmeliaLogger.e(TAG, "VAST parse failed: " + url, e);
                }
                // In the nested fetch, the inner ad's first media file and this URL go into the
                // wrapper's parser, which is what gets reported. If the inner fetch fails, loaded
                // is null and the ad fails with NO_FILL, even though the wrapper parsed. The inner
                // response is never followed further, even if it is itself a wrapper.
                if (parser != null && wrapperParser != null) {
                    wrapperParser.addMediaFile(parser.getFirstMediaFileUrl());
                    wrapperParser.addWrapperUrl(url);
                    parser = wrapperParser;
                } else if (parser != null && parser.isWrapper() && vastAdTagUrl != null) {
                    fetchVast(vastAdTagUrl, parser);
                    // The nested fetch does the reporting, so this one stops here.
                    return;
                }
                final MVDOVastXmlParser loaded = parser;
                // The listeners are called on the UI thread; this callback runs on the request
                // thread.
                LVDOAdUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onVastLoaded(loaded);
                    }
                });
            }
        });
    }

    private void onVastLoaded(MVDOVastXmlParser parser) {
        // A failed parse and an empty first media URL both count as NO_FILL.
        if (parser == null || TextUtils.isEmpty(parser.getFirstMediaFileUrl())) {
            reportFailed(LVDOConstants.LVDOErrorCode.NO_FILL);
            return;
        }
        // Kept only on success; reportFailed passes whatever vastParser holds, which is null if no
        // load has succeeded.
        vastParser = parser;
        if (isRewarded()) {
            mMediationRewardVideoListener.onRewardedVideoLoaded(this, parser);
        } else {
            mInterstitialListener.onInterstitialLoaded(this, parser);
        }
    }

    private void reportFailed(LVDOConstants.LVDOErrorCode errorCode) {
        if (isRewarded()) {
            mMediationRewardVideoListener.onRewardedVideoFailed(this, vastParser, errorCode);
        } else {
            mInterstitialListener.onInterstitialFailed(this, vastParser, errorCode);
        }
    }

    private void showAd() {
        // mAdContainer must be set before this runs; MediationManager.show sets it.
        MVDOMediaPlayer player = new MVDOMediaPlayer(mAdContainer.getContext(), mPartner.getType());
        player.setPrerollAdListener(this);
        player.startInlineAd(mAdContainer, vastParser, 0, null);
        // Shown is reported as soon as startInlineAd returns, not on a later playback event.
        if (isRewarded()) {
            mMediationRewardVideoListener.onRewardedVideoShown(this, vastParser);
        } else {
            mInterstitialListener.onInterstitialShown(this, vastParser);
        }
    }

    @Override
    protected void showInterstitialAd() {
        showAd();
    }

    @Override
    protected void showRewardedAd() {
        showAd();
    }

    @Override
    protected void showBannerAd() {
    }

    @Override
    protected void showNativeAd() {
    }

    @Override
    protected void showPushdownAd() {
    }

    @Override
    public void onPrerollAdCompleted(MVDOMediaPlayer player) {
        // Rewarded ads report completed and then dismissed; MediationManager plays the content on
        // dismissed. Interstitials report only dismissed.
        if (isRewarded()) {
            mMediationRewardVideoListener.onRewardedVideoCompleted(this, vastParser);
            mMediationRewardVideoListener.onRewardedVideoDismissed(this, vastParser);
        } else {
            mInterstitialListener.onInterstitialDismissed(this, vastParser);
        }
    }

    @Override
    public void onPrerollAdClicked(MVDOMediaPlayer player) {
        ElmeliaLogger.d(TAG, "clicked: " + vastParser.getVideoClickUrl());
    }

    @Override
    public void onPrerollAdFailed(MVDOMediaPlayer player, LVDOConstants.LVDOErrorCode errorCode) {
        // A playback failure goes to the rewarded shown-error callback or the interstitial failed
        // callback; MediationManager answers either one for its winner by playing the content.
        if (isRewarded()) {
            mMediationRewardVideoListener.onRewardedVideoShownError(this, vastParser, errorCode);
        } else {
            mInterstitialListener.onInterstitialFailed(this, vastParser, errorCode);
        }
    }
}
