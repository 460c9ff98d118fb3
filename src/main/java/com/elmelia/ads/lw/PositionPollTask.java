package com.elmelia.ads.lw;

import java.util.TimerTask;

/**
 * Keeps the player's position; once playback has begun, fires the impression trackers and starts
 * the progress tracking.
 */
class PositionPollTask extends TimerTask {
    private final MVDOMediaPlayer player;

    PositionPollTask(MVDOMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        AbstractVideoAdsView videoView = player.videoView;
        if (videoView == null) {
            return;
        }
        player.stopPosition = (int) videoView.getCurrentPosition();
        if (player.stopPosition > 0) {
            player.fireImpressionTrackers();
            MVDOMediaPlayer.beginProgressTracking(player, (int) (videoView.getDuration() / 1000));
        }
    }
}
