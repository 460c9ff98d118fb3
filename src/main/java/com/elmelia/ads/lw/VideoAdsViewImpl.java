/*
 * Wraps an Android VideoView as an AbstractVideoAdsView: playback calls pass straight to the
 * VideoView. The MediaPlayer completion, error and prepared callbacks, plus clicks, are registered
 * in the constructor and forwarded to the listener fields of the base class. Video paths are
 * rewritten to a proxy URL from LVDOAdUtil before they are set. Mute and unmute change the
 * device-wide music stream, not just this player. The preview-image setters do nothing and the
 * image getters return null.
 */
package com.elmelia.ads.lw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * Plays urls in a {@link VideoView} and notifies all listeners
 */
@SuppressLint("ViewConstructor")
public class VideoAdsViewImpl extends AbstractVideoAdsView implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Created in the constructor and returned by getView, so the caller is the one who puts it on
     * screen.
     */
    private VideoView videoView;
    // Stream volume saved by mute() on API levels below 23; -999 means not saved
    private int volume = -999;

    public VideoAdsViewImpl(Context mContext) {
        super(mContext);
        videoView = new VideoView(mContext);
        // Each callback forwards to a base-class listener field, so those fields are expected to
        // be set before playback starts.
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnClickListener(this);
    }

    @Override
    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public View getView() {
        return videoView;
    }

    @Override
    public ImageView getPreviewImageView() {
        return null;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void mute() {
        try {
            AudioManager amanager = (AudioManager) videoView.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above, ADJUST_MUTE lets the system keep the previous level, which
                // ADJUST_UNMUTE restores later.
                amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            } else {
                // On older API levels there is no mute flag, so the current level is saved here
                // for unmute to restore.
                volume = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
                amanager.setStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            }
        } catch (Throwable t) {
            ElmeliaLogger.e("VideoAdsViewImpl", "mute failed: " + t);
        }
    }

    @Override
    public void onClick(View view) {
        videoViewClickListener.onClick(view);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        videoViewCompletionListener.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The MediaPlayer codes what and extra are dropped. The returned flag tells MediaPlayer
        // whether the error was handled, and false also leads to the completion callback.
        return videoViewErrorListener.onError(new Exception("Some Video Exception"));
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        videoViewPreparedListener.onPrepared();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void seekTo(long msec) {
        // VideoView takes int milliseconds, so positions above Integer.MAX_VALUE (2,147,483,647
        // ms, about 24.8 days) wrap when cast.
        videoView.seekTo((int)msec);
    }

    @Override
    public void setPreviewImage(int resource) {
    }

    @Override
    public void setPreviewImage(Bitmap bitmap) {
    }

    @Override
    public void setPreviewImage(Drawable drawable) {
    }

    @Override
    public void setPreviewImage(Uri uri) {
    }

    @Override
    public void setVideoPath(String path) {
        // Playback uses the proxy URL derived from path, not the path itself.
        String proxyUrl = LVDOAdUtil.getProxy(videoView.getContext()).getProxyUrl(path);
        videoView.setVideoURI(Uri.parse(proxyUrl));
    }

    @Override
    public void start() {
        videoView.start();
    }

    @Override
    public void stopPlayback() {
        videoView.stopPlayback();
    }

    @Override
    public void unmute() {
        try {
            AudioManager amanager = (AudioManager) videoView.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                // Unmute does nothing on older API levels if mute never saved a volume here.
                if (volume != -999) {
                    amanager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                }
            }
        } catch (Throwable t) {
            ElmeliaLogger.e("VideoAdsViewImpl", "unmute failed: " + t);
        }
    }
}
