package com.elmelia.ads.lw;

import android.view.View;

/**
 * Toggles the player's sound: the sound-on icon means a click mutes.
 */
class MuteButtonClickListener implements View.OnClickListener {
    private final MVDOMediaPlayer player;

    MuteButtonClickListener(MVDOMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        MVDOMediaPlayer.applyMuted(player, player.muteIconRes == R.drawable.choc_volume_up_large_white_18dp);
    }
}
