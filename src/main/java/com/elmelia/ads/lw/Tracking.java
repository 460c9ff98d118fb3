/*
 * Holds one tracking event as an event-type index, a URL and an offset string, and can be written
 * to and rebuilt from an Android Parcel. The name-based constructor turns the event name into its
 * position in EVENT_NAMES through indexOfEvent and logs the result. The parcel writer and the
 * parcel constructor must use the same field order: the int event type, then the URL, then the
 * offset.
 */
package com.elmelia.ads.lw;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("WeakerAccess")
class Tracking implements Parcelable {
    private int eventType;
    private String url;
    private String offset;

    // The position of an event name in this array is its event type
    static final String[] EVENT_NAMES = {
            "finalReturn",
            "impression",
            "start",
            "firstQuartile",
            "midpoint",
            "thirdQuartile",
            "complete",
            "mute",
            "unmute",
            "pause",
            "resume",
            "fullscreen",
            "close",
            "skip",
            "progress"
    };

    /**
     * Scans EVENT_NAMES in order and returns the first matching index, or -1 when no entry
     * matches. For example, "midpoint" gives 4 and "progress" gives 14.
     */
    int indexOfEvent(String event) {
        for (int i = 0; i < Tracking.EVENT_NAMES.length; i++) {
            if (Tracking.EVENT_NAMES[i].equals(event)) {
                return i;
            }
        }
        return -1;
    }

    String getOffset() {
        return offset;
    }

    String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the reads in Tracking(Parcel), or the fields come back swapped.
        out.writeInt(this.eventType);
        out.writeString(this.url);
        out.writeString(this.offset);
    }

    public static final Parcelable.Creator<Tracking> CREATOR = new Parcelable.Creator<Tracking>() {

        public Tracking createFromParcel(Parcel in) {
            return new Tracking(in);
        }

        public Tracking[] newArray(int size) {
            return new Tracking[size];
        }
    };

    Tracking(Parcel in) {
        super();
        this.eventType = in.readInt();
        this.url = in.readString();
        this.offset = in.readString();
    }

    int getEventType() {
        return eventType;
    }

    Tracking(String eventName, String url, String offset) {
        super();
        // An event name missing from EVENT_NAMES is stored as event type -1 and is not rejected.
        int event = indexOfEvent(eventName);

        this.eventType = event;
        this.url = url;
        this.offset = offset;

        LVDOAdUtil.log("MVDOVastXmlParser", "EVENT = " + event + "   URL = " + url + "   OFFSET = " + offset);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors, only an int and two strings.
        return 0;
    }
}
