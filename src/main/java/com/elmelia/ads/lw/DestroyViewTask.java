package com.elmelia.ads.lw;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stops the content video playing in a view and empties the view.
 */
class DestroyViewTask implements Runnable {
    private final ViewGroup mView;

    DestroyViewTask(ViewGroup view) {
        mView = view;
    }

    @Override
    public void run() {
        for (int i = 0; i < mView.getChildCount(); i++) {
            View child = mView.getChildAt(i);
            if (child instanceof AbstractContentVideoPlayer) {
                ((AbstractContentVideoPlayer) child).destroy();
            }
        }
        mView.removeAllViews();
    }
}
