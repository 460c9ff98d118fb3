/*
 * Runs as a background job that posts pending tracker data to a server, at most once per 30
 * minutes, using a timestamp kept in the default shared preferences. enqueueWork schedules it
 * under a fixed job id. onHandleWork first checks the timestamp and then updates it. Next, while
 * holding the lock of the TrackerStore instance, it takes the URL of the first tracker in the
 * first entry, posts a payload built by TrackingPayload to that URL, and clears the store only
 * when the server answers HTTP 200.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Sends the pending tracking data, at most once per {@link #MIN_CHECK_INTERVAL}.
 * The last check timestamp is kept in the shared preferences.
 */

public class TrackingManager extends JobIntentService {
    private static final String TAG = "TrackerManager";
    private static final int JOB_ID = 1001;

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes.
     */
    private static final long MIN_CHECK_INTERVAL = 30 * 60 * 1000L;

    private static final String LAST_TRACK_SYNC_TIMESTAMP = "com.elmelia.ads.lw.LAST_TRACKER_TS";

    static void enqueueWork(Context context) {
        JobIntentService.enqueueWork(context, TrackingManager.class, JOB_ID, new Intent());
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            long lastCheckDate = preferences.getLong(LAST_TRACK_SYNC_TIMESTAMP, 0);
            // If the last check was 10 minutes ago, 600,000 < 1,800,000 and the job returns. When
            // no timestamp is stored, the default of 0 makes the difference large enough to pass.
            if ((System.currentTimeMillis() - lastCheckDate) < MIN_CHECK_INTERVAL) {
                ElmeliaLogger.d(TAG, "onHandleWork: checked too soon.  wait some more.");
                return;
            }
            // The timestamp is stored before the post, so a failed send still waits out the full
            // interval before the next try.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong(
                    LAST_TRACK_SYNC_TIMESTAMP, System.currentTimeMillis()).apply();
        } catch (Throwable t) {
            // If reading or writing preferences throws, the job logs the error and still goes on
            // to send.
            ElmeliaLogger.e(TAG, "onHandleWork. failed to check LAST_TRACKER_TS: " + t);
        }
        try {
            // Reading, posting and clearing all happen under this lock, so other code that locks
            // the same instance cannot change the list partway through.
            synchronized (TrackerStore.getInstance(this)) {
                List<TrackerStore.Entry> trackerList = TrackerStore.getInstance(this).getTrackers();
                if (null == trackerList || trackerList.isEmpty()) {
                    ElmeliaLogger.d(TAG, "onHandleWork: no tracking work to do (111)");
                    return;
                }

                if (null == trackerList.get(0).trackers || trackerList.get(0).trackers.isEmpty()) {
                    ElmeliaLogger.d(TAG, "onHandleWork: no tracking work to do (222)");
                    return;
                }

                // The destination is the first tracker's URL only, and the posted body comes from
                // TrackingPayload, not from this list.
                String url = trackerList.get(0).trackers.get(0).url;
                String content = TrackingPayload.build(this).toString();
                HttpPostRequest.Response result = new HttpPostRequest(url).post(content);

                ElmeliaLogger.d(TAG, "onHandleWork: tracking result: " + result);

                // Any code other than 200, or an exception, leaves the trackers stored for a later
                // run.
                if (HttpURLConnection.HTTP_OK == result.responseCode) {
                    TrackerStore.getInstance(this).clearTrackers();
                }
            }
        } catch (Throwable e) {
            ElmeliaLogger.e(TAG, "onHandleWork() failed", e);
        }
    }
}
