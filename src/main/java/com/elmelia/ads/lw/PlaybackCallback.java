package com.elmelia.ads.lw;

/**
 * Names one playback to a {@link PlaybackRegistry}.
 */
interface PlaybackCallback {
}
