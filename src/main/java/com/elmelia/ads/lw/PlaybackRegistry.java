package com.elmelia.ads.lw;

/**
 * Told when a registered playback is clicked or finished.
 */
interface PlaybackRegistry {

    void notifyClicked(PlaybackCallback callback);

    void notifyFinished(PlaybackCallback callback);
}
