package com.elmelia.ads.lw;

/**
 * Told the music stream's volume at start and each time it changes.
 */
interface VolumeChangeListener {

    void onPrepared(int volume);

    void onVolumeChange(int volume);
}
