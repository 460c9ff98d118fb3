/*
 * Runs on a timer thread while an ad video plays. Each run reads the player's position and acts at
 * most once per whole second. It passes that second to the player's quartile tracking, then
 * updates the skip button on the UI thread, if the player has one.
 */
package com.elmelia.ads.lw;

import android.view.View;

import java.util.TimerTask;

/**
 * Tracks the quartiles and progress once per whole second of playback, and counts the skip button
 * down to "Skip", which then closes the ad.
 */
class ProgressTrackingTask extends TimerTask {
    private final MVDOMediaPlayer player;
    private final int skipDelaySeconds;
    private final int durationSeconds;
    /**
     * Starts at -1 so that second 0 counts as new and is tracked.
     */
    private int lastSecond = -1;

    ProgressTrackingTask(MVDOMediaPlayer player, int skipDelaySeconds, int durationSeconds) {
        this.player = player;
        this.skipDelaySeconds = skipDelaySeconds;
        this.durationSeconds = durationSeconds;
    }

    @Override
    public void run() {
        AbstractVideoAdsView videoView = player.videoView;
        if (videoView == null) {
            return;
        }
        // The timer can fire several times in one second. Positions of 1200 ms and 1900 ms both
        // give second 1, and the second run stops here.
        final int second = (int) (videoView.getCurrentPosition() / 1000);
        if (second == lastSecond) {
            return;
        }
        lastSecond = second;
        player.trackQuartiles(second, durationSeconds);
        if (player.skipButton != null) {
            // The skip button is a view and must be changed on the UI thread, not on the timer
            // thread.
            LVDOAdUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSkipButton(second);
                }
            });
        }
    }

    private void updateSkipButton(int second) {
        // Checked again because the button can be removed between scheduling and running.
        if (player.skipButton == null) {
            return;
        }
        // With a delay of 5 seconds, second 2 shows "3". From second 5 on, the button reads
        // "Skip", and a click then closes the ad.
        if (second < skipDelaySeconds) {
            player.skipButton.setText(String.valueOf(skipDelaySeconds - second));
        } else {
            player.skipButton.setText("Skip");
            player.skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    player.closeAd();
                }
            });
        }
    }
}
