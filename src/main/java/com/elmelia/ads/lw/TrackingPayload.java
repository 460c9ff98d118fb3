/*
 * Builds the tracking post body from the pending entries in TrackerStore and the user id. Each
 * entry contributes its event, partner and time.
 */
package com.elmelia.ads.lw;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON that {@link TrackingManager} posts: the pending entries and the user id.
 */
final class TrackingPayload {

    private TrackingPayload() {
    }

    static JSONObject build(Context context) throws JSONException {
        JSONArray events = new JSONArray();
        // The tracker URLs of an entry are not copied into the payload.
        for (TrackerStore.Entry entry : TrackerStore.getInstance(context).getTrackers()) {
            events.put(new JSONObject()
                    .put("event", entry.event)
                    .put("partner", entry.partner)
                    .put("time", entry.time));
        }
        // The events array is empty, not absent, when nothing is pending.
        return new JSONObject()
                .put("userId", Chocolate.getUserId(context))
                .put("events", events);
    }
}
