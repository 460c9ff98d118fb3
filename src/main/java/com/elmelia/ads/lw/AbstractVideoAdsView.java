/*
 * Abstract ad video player: subclasses supply playback, seeking, muting, the preview image and the
 * View to place on screen. The base only keeps the four callback listeners, each set through its
 * own package-private setter and stored in a field the subclass can read. newInstance is the
 * factory, and it always returns a VideoAdsViewImpl.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

/**
 * A video view that plays an ad and reports to the four listeners.
 */
abstract class AbstractVideoAdsView {
    /**
     * Package-private so the implementation reads them directly; each stays null until its setter
     * is called.
     */
    AbstractVideoViewClickListener videoViewClickListener;
    AbstractVideoViewCompletionListener videoViewCompletionListener;
    AbstractVideoViewErrorListener videoViewErrorListener;
    AbstractVideoViewPreparedListener videoViewPreparedListener;

    /**
     * The context is not kept here; a subclass that needs it must hold its own.
     */
    AbstractVideoAdsView(Context context) {
    }

    static AbstractVideoAdsView newInstance(Context context) {
        return new VideoAdsViewImpl(context);
    }

    void setOnClickListener(AbstractVideoViewClickListener listener) {
        videoViewClickListener = listener;
    }

    void setOnCompletionListener(AbstractVideoViewCompletionListener listener) {
        videoViewCompletionListener = listener;
    }

    void setOnErrorListener(AbstractVideoViewErrorListener listener) {
        videoViewErrorListener = listener;
    }

    void setOnPreparedListener(AbstractVideoViewPreparedListener listener) {
        videoViewPreparedListener = listener;
    }

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    /**
     * The base class is not a View itself; callers add the View returned here to their layout.
     */
    public abstract View getView();

    public abstract ImageView getPreviewImageView();

    public abstract Bitmap getBitmap();

    public abstract boolean isPlaying();

    public abstract void mute();

    public abstract void unmute();

    public abstract void pause();

    public abstract void seekTo(long msec);

    public abstract void setPreviewImage(int resource);

    public abstract void setPreviewImage(Bitmap bitmap);

    public abstract void setPreviewImage(Drawable drawable);

    public abstract void setPreviewImage(Uri uri);

    public abstract void setVideoPath(String path);

    public abstract void start();

    public abstract void stopPlayback();

    interface AbstractVideoViewPreparedListener {
        void onPrepared();
    }

    interface AbstractVideoViewClickListener {
        void onClick(View view);
    }

    interface AbstractVideoViewCompletionListener {
        void onCompletion();
    }

    interface AbstractVideoViewErrorListener {
        boolean onError(Exception exception);
    }
}
