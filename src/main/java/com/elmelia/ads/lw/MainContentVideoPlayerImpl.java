/*
 * Plays a content video in a VideoView, laid out to fill and centre in its parent with a
 * MediaController attached, and reports prepared, completion and error events to a
 * PrerollAdListener when one is set. The constructor stores the URL and listener before initialize
 * builds the view, which needs both. Tapping the video toggles a landscape lock. Losing window
 * focus pauses playback, and regaining it resumes only a video that this class paused.
 */
package com.elmelia.ads.lw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

@SuppressLint("ViewConstructor")
public class MainContentVideoPlayerImpl extends AbstractContentVideoPlayer implements View.OnClickListener {

    private static final String TAG = "MainContentVideoPlayerImpl";

    private VideoView mVideoView;

    private boolean isPaused;
    private String mVideoUri;

    private Activity mActivity;

    private MediaController mediaController;

    private boolean isFullscreen;

    PrerollAdListener mElmeliaPrerollAdListener;

    /**
     * The context must be an Activity, because it is cast for orientation requests; any other
     * Context throws ClassCastException here.
     */
    public MainContentVideoPlayerImpl(Context context, PrerollAdListener listener, String videoUrl) {
        super(context, listener, videoUrl);
        mVideoUri = videoUrl;

        isFullscreen = false;

        mElmeliaPrerollAdListener = listener;

        mActivity = (Activity) context;

        initialize(mActivity);
    }

    private void initialize(Activity activity) {
        mVideoView = new VideoView(activity);

        mediaController = new MediaController(activity);
        mVideoView.setMediaController(mediaController);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoView.setLayoutParams(layoutParams);

        // A failed anchor is only logged, so the player still works without an anchored
        // controller.
        try {
            mediaController.setAnchorView(mVideoView);
        } catch (Throwable t) {
            ElmeliaLogger.w(TAG, "mediaController.setAnchorView() failed: " + t);
        }

        mVideoView.setVideoURI(Uri.parse(mVideoUri));

        addView(mVideoView);
        mVideoView.setOnClickListener(this);

        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                if (null != mElmeliaPrerollAdListener)
                    mElmeliaPrerollAdListener.onPrerollAdContentReady();
            }
        });

        mVideoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (null != mElmeliaPrerollAdListener)
                    mElmeliaPrerollAdListener.onPrerollAdContentEnded();
            }
        });

        mVideoView.setOnErrorListener(new OnErrorListener() {
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                if (null != mElmeliaPrerollAdListener)
                    mElmeliaPrerollAdListener.onPrerollAdContentError();
                // Returning false leaves the error unhandled, so VideoView still runs its own
                // error handling after the listener is told.
                return false;
            }
        });
    }

    @Override
    public void play() {
        if (null != mVideoView)
            mVideoView.start();
    }

    @Override
    public void destroy() {
        if (null != mVideoView)
            mVideoView.stopPlayback();
    }

    @Override
    public void onClick(final View view) {
        ElmeliaLogger.d(TAG, "Fullscreen Toggle clicked...");

        // Read before any request is made, so it reflects the orientation in effect at the tap.
        final int currentOrientation = getResources().getConfiguration().orientation;
        if (!isFullscreen) {
            isFullscreen = true;
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            isFullscreen = false;
            mActivity.setRequestedOrientation(currentOrientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // This request replaces the previous one, leaving the orientation to the system once
            // fullscreen is left.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ElmeliaLogger.v(TAG, "onWindowFocusChanged..." + hasFocus);
        // isPaused is set only when this method pauses a playing video, so a video the user paused
        // with the controller is not restarted when focus returns.
        if (hasFocus) {
            if (null != mVideoView && isPaused) {
                mVideoView.requestFocus();
                mVideoView.start();
                isPaused = false;
            }
        } else {
            if (null != mVideoView && mVideoView.isPlaying()) {
                mVideoView.pause();
                isPaused = true;
            }
        }
    }

}
