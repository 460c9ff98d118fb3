/*
 * Reports the music stream volume to a listener. It sends the starting level from the constructor
 * and then each real change seen when the settings it observes change.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Watches the system settings and reports the music stream's volume when it changes.
 */
class VolumeContentObserver extends ContentObserver {
    private final AudioManager audioManager;
    private final VolumeChangeListener listener;
    private int volume;

    VolumeContentObserver(Context context, Handler handler, VolumeChangeListener listener) {
        super(handler);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
        // The starting volume is both stored and sent at construction, so the listener hears
        // onPrepared before any change and before this observer is registered anywhere.
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        listener.onPrepared(volume);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int newVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A settings change that leaves the music volume the same is ignored. For example, going
        // from 7 to 7 sends nothing, while going from 7 to 5 sends 5.
        if (newVolume != volume) {
            volume = newVolume;
            listener.onVolumeChange(volume);
        }
    }
}
