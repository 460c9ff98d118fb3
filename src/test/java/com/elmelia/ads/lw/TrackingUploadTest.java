/*
 * Drives the tracker upload path end to end. Recycling a prefetched preroll ad writes an entry to
 * TrackerStore and schedules a TrackingManager job. Calling the job's onHandleWork by hand POSTs
 * the stored entries with the device's user id and clears them when the server answers 200. A
 * failed POST keeps them. ShadowSystemClock moves the fake clock so the tests can check that a run
 * which posts needs thirty minutes since the previous run, whether that run posted, failed or
 * found the store empty. setUp clears the static preroll fields and the JobIntentService enqueuer
 * map so nothing carries over from an earlier test.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TrackingUploadTest {
    /**
     * Loopback address and AdServer's default port; /track is the only POST path the server
     * answers with 200.
     */
    private static final String TRACK = "http://127.0.0.1:18089/track";
    private Activity activity;
    private final TestSupport.RecordingListener listener = new TestSupport.RecordingListener();

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetPrerollState();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The job sends this value as userId in the POST body, which the first test asserts.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "user-7");
        // JobIntentService keeps each service's enqueuer, and with it the JobScheduler of the
        // first test's application, in a static map that outlives the test
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    private TrackerStore store() {
        return TrackerStore.getInstance(activity);
    }

    /** Runs the job as the system would; returns how many POSTs it made. */
    private int runJob() throws Exception {
        // Counting every "POST " before and after makes the difference this run's POSTs to any
        // path; no wait follows, so the count is only right if onHandleWork has sent its POST by
        // the time it returns.
        int before = TestSupport.requests("POST ");
        // Runs the work synchronously on the test thread with an empty Intent, instead of going
        // through JobScheduler.
        Robolectric.buildService(TrackingManager.class).create().get().onHandleWork(new Intent());
        return TestSupport.requests("POST ") - before;
    }

    private PreRollVideoAd load() {
        PreRollVideoAd ad = new PreRollVideoAd(activity);
        // Every load shares the one listener, so events from both loads in a test pile up in the
        // same list.
        ad.loadAd(new LVDOAdRequest(), "preroll", LVDOAdSize.IAB_MRECT, listener, false);
        return ad;
    }

    @Test
    public void recycledPrefetchedAdIsQueuedPostedAndCleared() throws Exception {
        PreRollVideoAd.prefetch(activity, "preroll", new LVDOAdRequest(), LVDOAdSize.IAB_MRECT, false);
        load(); // before the prefetch is in: a fresh load, which ends the prefetch's first-use grace
        // The store must still be empty at this point: a fresh load and a prefetch record nothing,
        // only a recycled ad does.
        TestSupport.waitFor("the load and the prefetch",
                () -> listener.events.size() == 1 && PreRollVideoAd.sPrefetchedPrerollVideoAd != null);
        assertTrue(store().getTrackers().isEmpty());
        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        load(); // takes the prefetched ad: recycled
        assertEquals(Arrays.asList("loaded Chocolate", "loaded Chocolate"), listener.events);
        assertNull(PreRollVideoAd.sPrefetchedPrerollVideoAd);
        List<TrackerStore.Entry> entries = store().getTrackers();
        assertEquals(1, entries.size());
        assertEquals("recycled", entries.get(0).event);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(TrackingManager.class.getName(), jobs.get(0).getService().getClassName());

        ShadowSystemClock.advanceBy(Duration.ofMinutes(31)); // the fake clock started near 0
        int posts = TestSupport.requests("POST /track");
        assertEquals(1, runJob());
        assertEquals(posts + 1, TestSupport.requests("POST /track"));
        String request = "";
        // Keeps the last POST /track in the log, which is this run's; its string is "POST /track "
        // followed by the JSON body, so cutting that prefix leaves the JSON.
        for (String r : TestSupport.server().getRequests()) {
            request = r.startsWith("POST /track ") ? r : request;
        }
        JSONObject body = new JSONObject(request.substring("POST /track ".length()));
        assertEquals("user-7", body.getString("userId"));
        assertEquals(1, body.getJSONArray("events").length());
        JSONObject event = body.getJSONArray("events").getJSONObject(0);
        assertEquals("recycled", event.getString("event"));
        assertEquals("Chocolate", event.getString("partner"));
        // The time stored with the entry is sent unchanged.
        assertEquals(entries.get(0).time, event.getLong("time"));
        assertTrue(store().getTrackers().isEmpty());
    }

    @Test
    public void failedPostKeepsTheEntriesAndWaitsAFullIntervalToRetry() throws Exception {
        // Points the entry at /elsewhere, where the server answers a POST with 404, so the upload
        // fails.
        store().addTracker("Chocolate", "recycled", "http://127.0.0.1:18089/elsewhere");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        int misses = TestSupport.requests("POST /elsewhere");

        assertEquals(1, runJob());
        assertEquals(misses + 1, TestSupport.requests("POST /elsewhere"));
        assertEquals(1, store().getTrackers().size());

        // 30 minutes less 1 ms after the failed run nothing is sent, so a failed run restarts the
        // wait; 1 ms later the job posts again, and the second 404 leaves the entry in place.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30).minusMillis(1));
        assertEquals(0, runJob());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertEquals(1, runJob());
        assertEquals(1, store().getTrackers().size());
    }

    @Test
    public void emptyStoreSendsNothingAndAnyRunStartsTheThirtyMinuteWait() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        // No entries means no POST, yet this run still starts the wait, so the run straight after
        // addTracker sends nothing.
        assertEquals(0, runJob());

        store().addTracker("Chocolate", "recycled", TRACK);
        assertEquals(0, runJob());
        assertEquals(1, store().getTrackers().size());

        // Exactly 30 minutes is enough; the boundary is inclusive, as the 1 ms step in the
        // failed-post test also shows.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        assertEquals(1, runJob());
        assertTrue(store().getTrackers().isEmpty());
    }
}
