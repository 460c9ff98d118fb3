/*
 * Keeps pending tracking entries as a single JSON array string in a private shared preferences
 * file. Each entry holds a partner, an event name, a time and a list of tracker URLs. Every call
 * reads the whole array, and adding rewrites it. TrackingPayload reads the entries to build its
 * post, and clearTrackers drops them all.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracking entries waiting for {@link TrackingManager}, kept in the app's shared preferences
 * so that they outlive the process.
 */
class TrackerStore {
    private static final String TAG = "TrackerStore";
    private static final String PREFERENCES = "com.elmelia.ads.lw.TRACKERS";
    private static final String ENTRIES = "entries";

    /**
     * One shared store per application context, created lazily by getInstance.
     */
    private static TrackerStore sInstance;

    private final Context context;

    /**
     * One tracker URL of an entry.
     */
    static class Tracker {
        final String url;

        Tracker(String url) {
            this.url = url;
        }
    }

    /**
     * One stored event as getTrackers rebuilds it from JSON. Its time is in milliseconds since the
     * epoch.
     */
    static class Entry {
        final String partner;
        final String event;
        final long time;
        final List<Tracker> trackers = new ArrayList<Tracker>();

        Entry(String partner, String event, long time) {
            this.partner = partner;
            this.event = event;
            this.time = time;
        }
    }

    private TrackerStore(Context context) {
        this.context = context;
    }

    static synchronized TrackerStore getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // If a different application context arrives, a new store replaces the cached one, so the
        // store always writes through the latest context.
        if (sInstance == null || sInstance.context != applicationContext) {
            sInstance = new TrackerStore(applicationContext);
        }
        return sInstance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private JSONArray readEntries() throws JSONException {
        // With nothing stored, the default "[]" parses to an empty array, so callers need no null
        // check.
        return new JSONArray(preferences().getString(ENTRIES, "[]"));
    }

    /**
     * This is a read-modify-write of the whole array. Synchronizing it keeps two adds on this
     * instance from each writing back a copy that lacks the other's entry.
     */
    synchronized void addTracker(String partner, String event, String url) {
        try {
            JSONArray entries = readEntries();
            // Each added entry carries exactly one URL and is stamped with the current wall-clock
            // time.
            entries.put(new JSONObject()
                    .put("partner", partner)
                    .put("event", event)
                    .put("time", System.currentTimeMillis())
                    .put("trackers", new JSONArray().put(url)));
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a following read already sees the entry.
            preferences().edit().putString(ENTRIES, entries.toString()).apply();
        } catch (JSONException e) {
            ElmeliaLogger.e(TAG, "addTracker failed", e);
        }
    }

    /**
     * Builds fresh Entry objects on each call. If parsing fails partway, the entries parsed before
     * the failure are still returned and the error is only logged.
     */
    synchronized List<Entry> getTrackers() {
        List<Entry> entries = new ArrayList<Entry>();
        try {
            JSONArray stored = readEntries();
            for (int i = 0; i < stored.length(); i++) {
                JSONObject json = stored.getJSONObject(i);
                Entry entry = new Entry(json.getString("partner"), json.getString("event"), json.getLong("time"));
                JSONArray urls = json.getJSONArray("trackers");
                for (int j = 0; j < urls.length(); j++) {
                    entry.trackers.add(new Tracker(urls.getString(j)));
                }
                entries.add(entry);
            }
        } catch (JSONException e) {
            ElmeliaLogger.e(TAG, "getTrackers failed", e);
        }
        return entries;
    }

    synchronized void clearTrackers() {
        // Removing the key makes the next read fall back to "[]".
        preferences().edit().remove(ENTRIES).apply();
    }
}
