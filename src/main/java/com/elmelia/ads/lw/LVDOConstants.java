/*
 * Public error codes handed to app listeners, and a package-private tracking event that carries
 * its own string, returned by getValue.
 */
package com.elmelia.ads.lw;

public final class LVDOConstants {

    private LVDOConstants() {
    }

    public enum LVDOErrorCode {
        INTERNAL_ERROR,
        NO_FILL,
        TOO_MANY_MEDIATION_REQUESTS,
        VIDEO_PLAYBACK_ERROR
    }

    enum TrackingEvent {
        RECYCLED("recycled");

        private final String value;

        TrackingEvent(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }
}
