/*
 * Plays a VAST video ad inside a FrameLayout and reports its lifecycle to tracking URLs and
 * listeners. startInlineAd or startMediaAd takes a parsed VAST response, registers a volume
 * observer, builds the video view and makes this object its click, prepared, completion and error
 * listener. When playback is prepared, it adds the skip and mute buttons and starts a 250 ms poll
 * timer. Progress tracking started through beginProgressTracking drives trackQuartiles every 500
 * ms, with one-shot flags so each tracker fires at most once. Completion and close remove the
 * child views and notify the preroll listener, status listener and playback registry; an error
 * notifies only the first two.
 */
package com.elmelia.ads.lw;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmelia.ads.lw.mraid.VDOBrowserActivity;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;

class MVDOMediaPlayer extends FrameLayout implements VolumeChangeListener,
		AbstractVideoAdsView.AbstractVideoViewPreparedListener, AbstractVideoAdsView.AbstractVideoViewClickListener,
		AbstractVideoAdsView.AbstractVideoViewCompletionListener, AbstractVideoAdsView.AbstractVideoViewErrorListener {

	/**
	 * Released and set to null in releaseResources, so a second release call skips it.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private ImageView muteButton;
	AbstractVideoAdsView videoView;
	TextView skipButton;
	private Timer progressTimer;
	private boolean paused = false;
	/**
	 * One-shot guards, so each tracker fires at most once per ad; clickFired alone is reset,
	 * whenever the window regains focus.
	 */
	private boolean impressionFired = false;
	private boolean startFired = false;
	private boolean firstQuartileFired = false;
	private boolean midpointFired = false;
	private boolean thirdQuartileFired = false;
	private boolean completionFired = false;
	private boolean clickFired = false;
	private String placement;
	private boolean errorOccurred = false;
	/**
	 * The drawable shown on the mute button, swapped by setMuted.
	 */
	int muteIconRes = R.drawable.choc_volume_up_large_white_18dp;
	/**
	 * This class only reads it, in getStopPosition and in the pause and resume log lines.
	 */
	int stopPosition;
	ElmeliaPrerollAdListener prerollListener;
	/**
	 * Set by closeAd; once true, focus changes no longer pause or resume the video.
	 */
	private boolean skipped = false;
	/**
	 * The reported volume: the raw level divided by 15 and rounded to one decimal.
	 */
	private double moatVolume;
	private VolumeContentObserver volumeObserver;
	private AdStatusListener statusListener;
	private AdBidInfo bidInfo;
	/**
	 * Started in onPrepared and stopped by cancelTimers.
	 */
	Timer pollTimer;
	private MVDOVastXmlParser vastParser;
	private PlaybackRegistry playbackRegistry;
	private PlaybackCallback playbackCallback;


	/**
	 * The placement must be non-null, because equals is called on it. "inview" gets a fixed box
	 * sized in pixels; any other placement fills the parent's width, wraps its height and is
	 * centred.
	 */
	public MVDOMediaPlayer(Context context, String placement) {
		super(context);
		if (placement.equals("inview")){
			setLayoutParams(createInViewLayoutParams());
		} else {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			setLayoutParams(layoutParams);
		}
		this.placement = placement;
	}

	/**
	 * Converts the MRECT size from dp to pixels and truncates it; for a width of 300 at density
	 * 2.0 the view is 600 pixels wide.
	 */
	private RelativeLayout.LayoutParams createInViewLayoutParams() {
		float density = getResources().getDisplayMetrics().density;
		float width = LVDOAdSize.IAB_MRECT.getWidth() * density;
		float height = LVDOAdSize.IAB_MRECT.getHeight() * density;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)width, (int)height);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		return layoutParams;
	}

	/**
	 * Runs the ad's tracking script in an offscreen WebView.
	 */
	private void executeHtmlScript() {
		if (vastParser != null) {
			String script = vastParser.getBluekaiScript();
			if (!TextUtils.isEmpty(script)) {
				try {
					// The WebView is never added to a layout; it exists only to run the script,
					// loaded with a null base URL.
					WebView webview = new WebView(getContext());
					WebSettings webSettings = webview.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webview.loadDataWithBaseURL(null, script, "text/html", "UTF-8", null);
				} catch (Throwable e) {
					ElmeliaLogger.e("MVDOMediaPlayer", "executeBluekaiScript failed", e);
				}
			}
		}
	}

	/**
	 * Because clickFired resets when focus returns, a click made after coming back from the
	 * browser fires the click trackers again.
	 */
	private void fireClickTrackers() {
		if (!clickFired) {
			clickFired = true;
			LVDOAdUtil.log("MVDOMediaPlayer", "Start calling click tracker");
			if (vastParser != null) {
				List<String> tracker = vastParser.getClickTrackingUrls();
				String[] executeTrackerUrls = new String[tracker.size()];
				tracker.toArray(executeTrackerUrls);
				new TrackingUrlSender(getContext()).fire(executeTrackerUrls);
			}
		}
	}

	/**
	 * Impression URLs are sent one at a time through executeHttpGet rather than TrackingUrlSender.
	 * The log line runs on every call, even when the impression has already fired.
	 */
	final void fireImpressionTrackers() {
		LVDOAdUtil.log("MVDOMediaPlayer", "Start calling impression tracker");

		if (!impressionFired) {
			impressionFired = true;

			if (vastParser != null) {
				List<String> tracker = vastParser.getImpressionUrls();
				if (tracker != null) {
					LVDOAdUtil.log("MVDOMediaPlayer", "list size: " + tracker.size());
					String[] executeTrackerUrls = new String[tracker.size()];
					tracker.toArray(executeTrackerUrls);
					for (int i = 0; i < executeTrackerUrls.length; i++) {
						LVDOAdUtil.executeHttpGet(executeTrackerUrls[i], "chocolate", null);
					}
				}
			}

			if (statusListener != null) {
				statusListener.onAdImpression(null);
			}
		}
	}

	/**
	 * Timers are cancelled first so no quartile or progress tracker fires after the close. Setting
	 * skipped stops later focus changes from resuming playback. Both the close (12) and skip (13)
	 * trackers fire on every call.
	 */
	final void closeAd() {
		cancelTimers();
		skipped = true;
		fireEventTracker(12, "close");
		fireEventTracker(13, "skip");
		if (skipButton != null) {
			this.removeView(skipButton);
		}
		if (videoView != null && videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		removeAllViews();
		if (prerollListener != null) {
			prerollListener.onPrerollAdCompleted(this);
		}
		if (statusListener != null) {
			statusListener.onAdCompleted(null);
		}
		if (playbackRegistry != null) {
			playbackRegistry.notifyFinished(playbackCallback);
		}
	}

	/**
	 * PositionPollTask runs on the Timer's own background thread, first at once and then every 250
	 * ms.
	 */
	private void startPollTimer() {
		pollTimer = new Timer();
		pollTimer.schedule(new PositionPollTask(this), 0, 250);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ElmeliaLogger.d("MVDOMediaPlayer", "onAttachedToWindow");
	}

	/**
	 * Needs vastParser to be set. A click URL that does not start with http makes the click fire
	 * no trackers, callbacks or navigation.
	 */
	@Override
	public void onClick(View v) {
		if (!LVDOAdUtil.startsWithHttp(vastParser.getVideoClickUrl())) {
			return;
		}
		fireClickTrackers();
		if (prerollListener != null) {
			prerollListener.onPrerollAdClicked(this);
		}
		if (statusListener != null) {
			statusListener.onAdClicked(null);
		}
		if (playbackRegistry != null) {
			playbackRegistry.notifyClicked(playbackCallback);
		}
		try {
			ElmeliaLogger.d("MVDOMediaPlayer", "LVDOConstants.URL_EXTRA: " + vastParser.getVideoClickUrl());
			Intent browse = new Intent(getContext(), VDOBrowserActivity.class);
			// In test mode the browser opens a fixed page instead of the ad's click URL.
			if (Chocolate.isTestModeEnabled()) {
				browse.putExtra("extra_url", "https://foxnews.com/");
			} else {
				browse.putExtra("extra_url", vastParser.getVideoClickUrl());
			}
			getContext().startActivity(browse);
		} catch (ActivityNotFoundException e) {
			ElmeliaLogger.e("MVDOMediaPlayer", "BrowserActivity must be define in Manifest file" + e);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vastParser.getVideoClickUrl()));
			this.getContext().startActivity(intent);
		}

	}

	/**
	 * The completion tracker fires only once, but the views are removed and the listeners are
	 * notified on every call. The preroll listener is told before resources are released; the
	 * status listener and registry are told after.
	 */
	@Override
	public void onCompletion() {
		ElmeliaLogger.d("MVDOMediaPlayer", "Completed...");
		if (!completionFired) {
			completionFired = true;
			fireEventTracker(6, "complete");
		}
		if (skipButton != null) {
			this.removeView(skipButton);
		}
		removeAllViews();

		if (prerollListener != null) {
			prerollListener.onPrerollAdCompleted(this);
		}

		releaseResources();

		if (statusListener != null) {
			statusListener.onAdCompleted(null);
		}
		if (playbackRegistry != null) {
			playbackRegistry.notifyFinished(playbackCallback);
		}
	}

	/**
	 * releaseResources may already have run after completion. A second run is harmless, because
	 * the timers and the player are nulled and the observer unregister is wrapped in a try.
	 */
	@Override
	protected void onDetachedFromWindow() {
		ElmeliaLogger.d("MVDOMediaPlayer", "onDetachedFromWindow");
		super.onDetachedFromWindow();
		releaseResources();
	}

	/**
	 * errorOccurred stops onWindowFocusChanged from pausing or resuming this ad afterwards. Unlike
	 * completion and close, the playback registry is not notified here.
	 */
	@Override
	public boolean onError(Exception ex) {
		ElmeliaLogger.e("MVDOMediaPlayer", "Playback failed for Ad: error..");
		cancelTimers();
		errorOccurred = true;
		if (videoView != null) {
			videoView.stopPlayback();
		}
		removeAllViews();
		if (prerollListener != null) {
			prerollListener.onPrerollAdFailed(this, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
		}
		if (statusListener != null) {
			statusListener.onAdFailed(null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
		}
		return true;
	}

	@Override
	public void onPrepared(int originalVolume) {
		// For example, a level of 7 gives 7/15 = 0.4667, which rounds to 0.5; a level of 15 gives
		// 1.0.
		moatVolume = roundToOneDecimal(originalVolume / 15f);
		ElmeliaLogger.d("MVDOMediaPlayer", "Moat volume on Prepared..." + moatVolume);
	}

	@Override
	public void onVolumeChange(int originalVolume) {
		moatVolume = roundToOneDecimal(originalVolume / 15f);
		ElmeliaLogger.d("MVDOMediaPlayer", "moat volume on change..." + moatVolume);
		ElmeliaLogger.d("MVDOMediaPlayer", "avid volume..." + originalVolume);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Losing focus pauses the video, fires the pause tracker and stops volume observing.
		// Regaining focus undoes all three only if this method set paused, so a video paused
		// through pauseVideo is not resumed here.
		if (!skipped) {
			if (hasWindowFocus) {
				// Only resume a paused video that has neither completed nor failed
				if (videoView != null && paused && !completionFired && !errorOccurred) {
					LVDOAdUtil.log("MVDOMediaPlayer", "Resume stopPosition : " + stopPosition);
					paused = false;
					if (!videoView.isPlaying()) {
						videoView.start();
						videoView.getView().requestFocus();
					}
					if (volumeObserver != null) {
						getContext().getApplicationContext().getContentResolver()
								.registerContentObserver(android.provider.Settings.System.CONTENT_URI, true,
										volumeObserver);
					}
					fireEventTracker(10, "resume");
				}
			} else if (videoView != null && !completionFired && !errorOccurred) {
				LVDOAdUtil.log("MVDOMediaPlayer", "Pause stopPosition : " + stopPosition);
				paused = true;
				fireEventTracker(9, "pause");
				if (videoView.isPlaying()) {
					try {
						videoView.pause();
					} catch (Throwable e) {
						ElmeliaLogger.e("MVDOMediaPlayer", "mAdVideoView.pause: " + e);
					}
				}
				if (volumeObserver != null) {
					getContext().getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
				}
			}
		} else {
			ElmeliaLogger.d("MVDOMediaPlayer", "Video has been skipped...");
		}

		// Runs even for skipped ads, so the next click after returning fires the click trackers
		// again.
		if (hasWindowFocus) {
			clickFired = false;
		}
	}

	// Lets the helper tasks reach the private progress timer start
	static void beginProgressTracking(MVDOMediaPlayer player, int duration) {
		player.startProgressTimer(duration);
	}

	/**
	 * Inflated without a parent and placed top-left. The inview placement starts muted and every
	 * other placement starts with sound. videoView must already exist, because setMuted uses it.
	 */
	private void addMuteButton() {
		muteButton = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.choc_mute_button, null, false);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER | Gravity.TOP | Gravity.LEFT);
		muteButton.setLayoutParams(lp);
		this.addView(muteButton);
		muteButton.setOnClickListener(new MuteButtonClickListener(this));
		setMuted(placement.equals("inview"));
	}

	/**
	 * Nulling the fields lets startProgressTimer create a fresh timer later. startFired still
	 * keeps the start tracker from firing twice.
	 */
	final void cancelTimers() {
		try {
			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer = null;
			}
			if (pollTimer != null) {
				pollTimer.cancel();
				pollTimer = null;
			}
		} catch (Throwable e) {
			ElmeliaLogger.e("MVDOMediaPlayer", "", e);
		}
	}

	private void releaseResources() {
		cancelTimers();

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (volumeObserver != null) {
			try {
				getContext().getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
			} catch (Throwable e) {
				ElmeliaLogger.e("MVDOMediaPlayer", "", e);
			}
		}

		if (videoView != null) {
			try {
				videoView.stopPlayback();
			} catch (Throwable e) {
				ElmeliaLogger.e("MVDOMediaPlayer", "", e);
			}
		}
	}

	boolean isVideoPlaying() {
		return videoView != null && videoView.isPlaying();
	}

	/**
	 * Unlike the focus handling, these calls fire no trackers and leave the paused flag untouched.
	 */
	void pauseVideo() {
		if (videoView != null && videoView.isPlaying()) {
			ElmeliaLogger.d("ElmeliaBanner", "pauseActiveVideo");
			videoView.pause();
		}
	}

	void resumeVideo() {
		if (videoView != null && !videoView.isPlaying()) {
			ElmeliaLogger.d("ElmeliaBanner", "resumeActiveVideo");
			videoView.start();
		}
	}

	/**
	 * Needed after startMediaAd, which never starts playback itself.
	 */
	void startVideo() {
		if (videoView != null) {
			ElmeliaLogger
					.d("MVDOMediaPlayer", "Chocolate Ad Started... mAdVideoView.startVASTAd()   playing: " + videoView
							.isPlaying() + "  curr pos: " + videoView.getCurrentPosition());
			videoView.start();
		}
	}

	// Lets the mute button listener reach the private mute toggle
	static void applyMuted(MVDOMediaPlayer player, boolean muted) {
		player.setMuted(muted);
	}

	/**
	 * Thresholds use integer division; for a duration of 10 they are 2, 5 and 7 (30/4). A position
	 * that jumps past several thresholds fires each of them in the same call. Progress offsets are
	 * checked on every call.
	 */
	final void trackQuartiles(int position, int duration) {
		if (position >= (duration / 4) && !firstQuartileFired) {
			ElmeliaLogger.d("MVDOMediaPlayer", "executeQuartileTracker start first q");
			firstQuartileFired = true;
			fireEventTracker(3, "First Quartile");
		}
		if (position >= duration / 2 && !midpointFired) {
			ElmeliaLogger.d("MVDOMediaPlayer", "executeQuartileTracker start midpoint");
			midpointFired = true;
			fireEventTracker(4, "mid point");
		}
		if (position >= (duration * 3 / 4) && !thirdQuartileFired) {
			ElmeliaLogger.d("MVDOMediaPlayer", "executeQuartileTracker start third q");
			thirdQuartileFired = true;
			fireEventTracker(5, "Third Quartile");
		}
		trackProgress(position, duration);
	}

	@Override
	public void onPrepared() {
		ElmeliaLogger.d("MVDOMediaPlayer", "setOnPreparedListener...");
		// The skip button is created only when the parser has a skip offset, and only once, at top
		// right. startInlineAd clears the offset for inview and rewardvideo, so those placements
		// never get one.
		if (!TextUtils.isEmpty(vastParser.getSkipOffset()) && skipButton == null) {
			skipButton = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.choc_skip_button, null, false);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER | Gravity.TOP | Gravity.RIGHT);
			skipButton.setLayoutParams(lp);
			this.addView(skipButton);
		}
		addMuteButton();
		ElmeliaLogger.d("MVDOMediaPlayer", " mAdVideoView onPrepared()  playing: " + videoView.isPlaying() + "  curr pos: "
				+ videoView.getCurrentPosition());
		startPollTimer();
	}

	/**
	 * The cast binds before the division, so 30500 ms gives 30 seconds. The delay comes from the
	 * skip offset through progressOffsetToSeconds and is computed even when the method then
	 * returns for a non-positive duration.
	 */
	private void startProgressTimer(int duration) {

		int videoDurationInSeconds = (int) videoView.getDuration() / 1000;
		String skipOffset = vastParser.getSkipOffset();
		final int progressCheckIntervalMillis = 500;
		final int delay = vastParser.progressOffsetToSeconds(videoDurationInSeconds, skipOffset);
		if (duration <= 0) {
			return;
		}
		// Only one progress timer runs at a time. The task gets the delay and duration and runs
		// every 500 ms from the start.
		if (progressTimer == null) {
			if (!startFired) {
				startFired = true;
				fireEventTracker(2, "start");
			}
			progressTimer = new Timer();
			progressTimer.schedule(new ProgressTrackingTask(this, delay, duration), 0, progressCheckIntervalMillis);
		}
	}

	void setPrerollAdListener(ElmeliaPrerollAdListener listener) {
		this.prerollListener = listener;
	}

	void setStatusListener(AdStatusListener listener) {
		this.statusListener = listener;
	}

	void setPlaybackRegistry(PlaybackRegistry playbackRegistry) {
		this.playbackRegistry = playbackRegistry;
	}

	/**
	 * Other placements keep whatever skip offset the parser has; an interstitial with none gets
	 * seven seconds.
	 */
	void startInlineAd(ViewGroup parentView, MVDOVastXmlParser mVastXmlParser, int startPosition, Bitmap preview) {
		this.vastParser = mVastXmlParser;
		if (placement.equals("inview")
				|| placement.equals("rewardvideo")) {
			this.vastParser.setSkipOffset(null);
		} else if (placement.equals("interstitial")) {
			if (TextUtils.isEmpty(this.vastParser.getSkipOffset())) {
				this.vastParser.setSkipOffset("00:00:07");
			}
		}

		LVDOAdUtil.log("MVDOMediaPlayer", "mVastXmlParser: " + vastParser + " mediaFile: " + mVastXmlParser.getFirstMediaFileUrl());
		executeHtmlScript();
		String mediaFile = mVastXmlParser.getFirstMediaFileUrl();

		// The observer calls back onVolumeChange; it is unregistered on focus loss and in
		// releaseResources.
		volumeObserver = new VolumeContentObserver(getContext(), new Handler(), this);
		getContext().getApplicationContext().getContentResolver()
				.registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, volumeObserver);

		RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		videoView = AbstractVideoAdsView.newInstance(getContext());
		if (preview != null && videoView.getPreviewImageView() != null) {
			videoView.getPreviewImageView().setScaleType(ImageView.ScaleType.CENTER);
			videoView.setPreviewImage(preview);
		}

		videoView.getView().setLayoutParams(videoViewLayoutParams);
		videoView.setVideoPath(mediaFile);
		this.addView(videoView.getView());

		videoView.setOnClickListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);

		// This view is attached to the parent before playback starts.
		parentView.addView(this);
		videoView.start();
		// A positive start position is passed to seekTo after start.
		if (startPosition > 0) {
			videoView.seekTo(startPosition);
		}
	}

	int getStopPosition() {
		return stopPosition;
	}

	/**
	 * Unlike startInlineAd, this neither attaches the view to a parent nor starts playback, and it
	 * leaves the skip offset as parsed.
	 */
	void startMediaAd(MVDOVastXmlParser mVastXmlParser) {
		this.vastParser = mVastXmlParser;

		LVDOAdUtil.log("MVDOMediaPlayer",
				"URL for media file: " + mVastXmlParser.getFirstMediaFileUrl() + " TemplatesData: " + mVastXmlParser.getTemplatesData());

		executeHtmlScript();

		ElmeliaLogger.i("MVDOMediaPlayer", "Media AD URL : " + mVastXmlParser.getFirstMediaFileUrl());

		volumeObserver = new VolumeContentObserver(getContext(), new Handler(), this);
		getContext().getApplicationContext().getContentResolver()
				.registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, volumeObserver);

		RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		videoViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		videoView = AbstractVideoAdsView.newInstance(getContext());
		videoView.getView().setLayoutParams(videoViewLayoutParams);

		int priorityLevel = vastParser.getPriority();
		float cpmPrice = vastParser.getPrice();
		Log.v("MVDOMediaPlayer", "Player priorityLevel ..." + priorityLevel + "..and CPM Price ..." + cpmPrice);

		// The priority and price are recorded only if setBidInfo ran before this call.
		if (null != bidInfo) {
			bidInfo.setPriorityLevel(priorityLevel);
			bidInfo.setCpmPrice(cpmPrice);
		}

		videoView.setVideoPath(mVastXmlParser.getFirstMediaFileUrl());
		this.addView(videoView.getView());

		videoView.setOnClickListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
	}

	public void setBidInfo(AdBidInfo bidInfo) {
		this.bidInfo = bidInfo;
	}

	/**
	 * Only type-14 trackers are checked, and the position must equal the converted offset exactly,
	 * so an offset fires only if a call arrives with precisely that value.
	 */
	private void trackProgress(int position, int duration) {
		if (vastParser == null) {
			return;
		}

		List<Tracking> tracking = vastParser.getTrackingEvents();
		for (Tracking tracker : tracking) {
			if (tracker.getEventType() == 14 &&
					position == vastParser.progressOffsetToSeconds(duration, tracker.getOffset())) {
				LVDOAdUtil.log("MVDOMediaPlayer", "Progress Tracker : " + tracker.getUrl());
				new TrackingUrlSender(getContext()).fire(tracker.getUrl());
			}
		}
	}

	private void fireEventTracker(int event, String eventString) {
		LVDOAdUtil.log("MVDOMediaPlayer", "Start Calling Event Tracker = = = " + eventString);
		if (vastParser != null) {
			try {
				// Any exception from the lookup or the send is logged and swallowed, so a failing
				// tracker never interrupts close, completion or pause handling.
				List<String> tracker = vastParser.getTrackingUrls(event);
				String[] executeTrackerUrls = new String[tracker.size()];
				tracker.toArray(executeTrackerUrls);
				new TrackingUrlSender(getContext()).fire(executeTrackerUrls);
			} catch (Exception e) {
				ElmeliaLogger.d("MVDOMediaPlayer", "Exception : " + e);
			}
		}
	}

	/**
	 * BigDecimal.valueOf uses the double's shortest decimal form, so a float result such as
	 * 0.46666667 becomes 0.5 with HALF_UP at one place.
	 */
	private double roundToOneDecimal(double newVolume) {
		BigDecimal d = BigDecimal.valueOf(newVolume);
		d = d.setScale(1, BigDecimal.ROUND_HALF_UP);
		return d.doubleValue();
	}

	void setPlaybackCallback(PlaybackCallback playbackCallback) {
		this.playbackCallback = playbackCallback;
	}

	Bitmap getVideoBitmap() {
		return videoView != null ? videoView.getBitmap() : null;
	}

	/**
	 * Needs both videoView and muteButton, so it may only run after addMuteButton has inflated the
	 * button.
	 */
	private void setMuted(boolean muted) {
		if (muted) {
			videoView.mute();
			muteIconRes = R.drawable.choc_volume_off_large_white_18dp;
		} else {
			videoView.unmute();
			muteIconRes = R.drawable.choc_volume_up_large_white_18dp;
		}
		muteButton.setImageResource(muteIconRes);
	}

	public interface CloseAdListener {

		void onCloseAd();
	}

	public interface AutoCloseAdListener {

		void onAutoCloseAd(boolean autoClose);
	}

	public interface SkipListener {

		void onSkipAd();
	}

	public interface PlayAdListener {

		void onPlayAd(String location, String type);
	}

	public interface WrapperClickListener {

		void onWrapperClick();
	}
}
