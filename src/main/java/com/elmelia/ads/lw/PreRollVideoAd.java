package com.elmelia.ads.lw;

import android.content.Context;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * prefetch -- start an ad fetch in the background
 * loadAd -- load an ad, reusing a prefetched one when it is ready
 *
 */
public class PreRollVideoAd extends RelativeLayout implements PrerollAdView {
    static public final String TAG = "PreRollVideoAd";

    static PreRollVideoAd sPrefetchedPrerollVideoAd = null;
    private static long sRequestTimestamp = 0;

    private Context mContext;
    private LVDOAdSize mAdSize;
    private LVDOAdRequest mAdRequest;
    private String mAdUnitId;
    private String mVideoUri;
    private MediaController mMediaPlayerController;
    private long mAdExpiry = 0;
    private PrerollAdListener mPrerollAdListener;
    MediationManager mediationManager;
    private static boolean previousRequestWasPrefetch;
    private boolean isAlreadyShown;
    private boolean mFullscreen;

    public PreRollVideoAd(Context context) {
        super(context);
        Chocolate.captureContext(context);
        mContext = context;
        // may want to change -- not sure it is a good idea to force the
        // width and height to match parent...
        setViewLayoutParams();
    }

    /**
     *  A new preRollAd will schedule pre-rendering ads that can be mediated to.
     *
     * @param context       required
     * @param adUnitId      required
     * @param adRequest     the ad request
     * @param adSize        the ad size
     * @param fullscreen    whether the ad is shown fullscreen
     */
    public static void prefetch(final Context context, final String adUnitId,
                          LVDOAdRequest adRequest, LVDOAdSize adSize, final boolean fullscreen) {
        previousRequestWasPrefetch = true; // set first so that if this is the first loadAd, it can use it
        if (sPrefetchedPrerollVideoAd != null && sPrefetchedPrerollVideoAd.isReady()) {
            ElmeliaLogger.i(TAG, "prefetch() preroll ad already in cache: "
                            + sPrefetchedPrerollVideoAd.getWinningPartnerName());
            return;
        }

        PrefetchCallback listener = new PrefetchCallback();

        final PreRollVideoAd newOne = new PreRollVideoAd(context);
        newOne.mediationManager = new MediationManager(context, newOne, fullscreen);
        newOne.mediationManager.setPrefetch(true);
        newOne.mediationManager.load(context, adRequest, adUnitId, adSize, null, null, listener);
    }

    private boolean isExpired() {
        return mAdExpiry != 0 && System.currentTimeMillis() > mAdExpiry;
    }

    private void playContentVideo() {
        if (mediationManager==null) {
            mediationManager = new MediationManager(mContext, this, mFullscreen);
        }
        mediationManager.configure(mContext, mAdSize, mVideoUri, mMediaPlayerController,
                mPrerollAdListener);
        mediationManager.play();
    }

    private void setViewLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        setLayoutParams(params);
    }

    public void destroyView() {
        LVDOAdUtil.runOnUiThread(new DestroyViewTask(this));
    }

    MediationManager getMediationManager() {
        return mediationManager;
    }

    Mediator getWinningMediator() {
        if (mediationManager != null
                && mediationManager.winningMediator != null) {
            return mediationManager.winningMediator;
        }
        return null;
    }

    public String getWinningPartnerName() {
        return (mediationManager!=null) ? mediationManager.getPartnerName() : "";
    }

    /**
     * A call to isReady will return true if a preroll video is ready and available to show.
     *
     * @return true if a preroll video is ready to show
     */
    public boolean isReady() {
        return (mediationManager != null
                && !TextUtils.isEmpty(mediationManager.getPartnerName())
                && !isExpired()
                && !isAlreadyShown);
    }

    /**
     * A call to LoadAd will prime the ad renderer with a different one.
     * The result is reported through the listener.
     *
     * @param request    required
     * @param adUnitId   required
     * @param size       optional
     * @param listener   optional -- will be used in the callback functions.
     * @param fullscreen whether the ad is shown fullscreen
     */
    public void loadAd(LVDOAdRequest request, String adUnitId, LVDOAdSize size,
                       PrerollAdListener listener, boolean fullscreen) {
        // reduce how frequently we allow calls to this method to 10 sec..
        if (System.currentTimeMillis() - sRequestTimestamp > 10000L) {
            sRequestTimestamp = System.currentTimeMillis();
        } else {
            ElmeliaLogger.w(TAG, "loadAd called too quickly from previous loadAd");
            if (listener != null) {
                listener.onPrerollAdFailed(this, LVDOConstants.LVDOErrorCode.TOO_MANY_MEDIATION_REQUESTS);
            }
            return;
        }

        mAdRequest = request;
        mAdSize = size;
        mAdUnitId = adUnitId;
        mFullscreen = fullscreen;
        if (isReady()) {
            if (listener != null) {
                LVDOAdUtil.fireTrackEvent(mediationManager.winningMediator,
                        LVDOConstants.TrackingEvent.RECYCLED.getValue());
                listener.onPrerollAdLoaded(this); // already in previous request...
            }
            return;
        }

        mPrerollAdListener = new PrerollListenerWrapper(this, listener);

        // check for cached entry
        if (sPrefetchedPrerollVideoAd != null
                && sPrefetchedPrerollVideoAd.isReady()
                && mPrerollAdListener != null) {

            ElmeliaLogger.i(TAG, "loadAd() found cached ad: "
                    + sPrefetchedPrerollVideoAd.getWinningPartnerName());

            // mediatation manager has current request.  just assign it as the winner

            mediationManager = sPrefetchedPrerollVideoAd.mediationManager;
            mediationManager.setListener(mPrerollAdListener);
            mediationManager.setAdView(this);
            mediationManager.mFullscreen = mFullscreen;

            mAdExpiry = sPrefetchedPrerollVideoAd.mAdExpiry;

            isAlreadyShown = false;
            sPrefetchedPrerollVideoAd = null;

            if (!previousRequestWasPrefetch) { // we will recycle an ad, do not tag on first time.
                LVDOAdUtil.fireTrackEvent(mediationManager.winningMediator,
                        LVDOConstants.TrackingEvent.RECYCLED.getValue());
            }

            mPrerollAdListener.onPrerollAdLoaded(this);
            return;
        }

        // prior ad had been shown.  expire it now.
        previousRequestWasPrefetch = false;

        isAlreadyShown = false;
        mAdExpiry = 0;

        // load the most recent
        mediationManager = new MediationManager(mContext, this, mFullscreen);
        mediationManager.load(mContext, mAdRequest, mAdUnitId, mAdSize,
                mVideoUri, mMediaPlayerController, mPrerollAdListener);
    }

    void setAdExpiry() {
        // create an expiration date
        mAdExpiry = TimeUnit.MINUTES.toMillis(60) + System.currentTimeMillis();
    }

    public void setMediaController(MediaController mediaController) {
        mMediaPlayerController = mediaController;
        if (mediationManager != null) {
            mediationManager.setMediaController(mediaController);
        }
    }

    public void setVideoPath(String videoPath) {
        mVideoUri = videoPath;
        if (mediationManager != null) {
            mediationManager.configure(mContext, mAdSize, mVideoUri, mMediaPlayerController,
                    mPrerollAdListener);
        }
    }

    public void showAd() {
        if (isExpired()) {
            if (mediationManager != null) {
                mediationManager.expire();
            }
        }

        if (isReady()) {
            try {
                isAlreadyShown = true;
                mediationManager.show();
            } catch (Exception e) {
                ElmeliaLogger.e(TAG, "PreRoll not good", e);
                playContentVideo();
            }
        } else {
            ElmeliaLogger.e(TAG, "Ad not ready. winner: [" + getWinningPartnerName()
                            + "]  isExpired? " + isExpired() + " manager: "
                            + mediationManager
                            + " this: " + this + " expireDate: " + new Date(mAdExpiry)
                            + " isAlreadyShown: " + isAlreadyShown);
            playContentVideo();
        }
    }
}
