package com.elmelia.ads.lw;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A view that plays the app's own content video.
 */
abstract class AbstractContentVideoPlayer extends RelativeLayout {

    AbstractContentVideoPlayer(Context context, PrerollAdListener listener, String videoUrl) {
        super(context);
    }

    public abstract void play();

    public abstract void destroy();
}
