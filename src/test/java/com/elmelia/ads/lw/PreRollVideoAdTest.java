/*
 * Robolectric tests of PreRollVideoAd against the test ad server. They cover a waterfall fill with
 * a wrapped VAST ad, the fullscreen rewarded player, the ten-second load throttle, reuse of a
 * ready ad with a "recycled" tracking event, prefetching, the sixty-minute expiry, no fill,
 * destroyView and fullscreen toggling. In every path showAd ends with the content video playing.
 * ShadowSystemClock moves time forward, so throttle and expiry rules are checked without waiting.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.VideoView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PreRollVideoAdTest {
    private Activity activity;
    private PreRollVideoAd ad;
    /**
     * One listener for the whole test. Its events build up across loads, so assertions compare the
     * full sequence.
     */
    private final TestSupport.RecordingListener listener = new TestSupport.RecordingListener();

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetPrerollState();
        // Moves time past the load throttle before any load in the test.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad = newAd();
    }

    private PreRollVideoAd newAd() {
        PreRollVideoAd prerollAd = new PreRollVideoAd(activity);
        prerollAd.setVideoPath("http://127.0.0.1:18089/media/content.mp4");
        // The ad must be in the activity so its children can be found and the fullscreen view can
        // be placed.
        activity.setContentView(prerollAd);
        return prerollAd;
    }

    private void load(String adUnitId) throws Exception {
        // Counting first lets load wait for exactly one new event even when the listener already
        // holds earlier ones, as in the repeated-load tests.
        int before = listener.events.size();
        ad.loadAd(new LVDOAdRequest(), adUnitId, LVDOAdSize.IAB_MRECT, listener, false);
        TestSupport.waitFor("the load result", () -> listener.events.size() > before);
    }

    /** The content video's view, once its player is in the ad view. */
    private VideoView contentVideo() {
        // Fails the test with a clear message if the content player was never added.
        MainContentVideoPlayerImpl player = TestSupport.find(ad, MainContentVideoPlayerImpl.class);
        assertNotNull("content player", player);
        return TestSupport.find(player, VideoView.class);
    }

    @Test
    public void waterfallFillsWithWrappedVastShowsItThenPlaysTheContent() throws Exception {
        load("preroll");

        assertEquals(Arrays.asList("loaded Chocolate"), listener.events);
        assertEquals("Chocolate", ad.getWinningPartnerName());
        assertTrue(ad.isReady());

        ad.showAd();
        MVDOMediaPlayer player = TestSupport.find(ad, MVDOMediaPlayer.class);
        assertNotNull(player);
        VideoView adVideo = TestSupport.find(player, VideoView.class);
        assertTrue(adVideo.isPlaying());
        // A shown ad is no longer ready, so a second showAd would not replay it.
        assertFalse(ad.isReady());

        // Ends the ad video through the shadow's completion listener, as real playback would.
        shadowOf(adVideo).getOnCompletionListener().onCompletion(null);
        // The completion must fire the wrapper's complete tracker once, not only the inline ad's
        // trackers.
        TestSupport.waitForRequests("GET /t/wrapper-complete", 1);
        assertNull(TestSupport.find(ad, MVDOMediaPlayer.class));
        VideoView content = contentVideo();
        assertTrue(content.isPlaying());
        // The content's prepare is what produces the "content ready" callback, which comes after
        // the load event.
        shadowOf(content).getOnPreparedListener().onPrepared(null);
        assertEquals(Arrays.asList("loaded Chocolate", "content ready"), listener.events);
    }

    @Test
    public void fullscreenRewardedVideoShowsOverTheActivityThenPlaysTheContent() throws Exception {
        // The final true asks for fullscreen, so the ad player is placed over the activity content
        // instead of inside the ad.
        ad.loadAd(new LVDOAdRequest(), "rewarded", LVDOAdSize.IAB_MRECT, listener, true);
        TestSupport.waitFor("the load", () -> !listener.events.isEmpty());
        ad.showAd();

        MVDOMediaPlayer player = TestSupport.find(activity.findViewById(android.R.id.content), MVDOMediaPlayer.class);
        assertTrue(player.getParent() != ad);
        VideoView adVideo = TestSupport.find(player, VideoView.class);
        shadowOf(adVideo).getOnPreparedListener().onPrepared(null);
        // A rewarded video gets no skip button, even after it is prepared.
        assertNull("no skip button", player.skipButton);
        shadowOf(adVideo).getOnCompletionListener().onCompletion(null);
        assertTrue(contentVideo().isPlaying());
    }

    @Test
    public void secondLoadWithinTenSecondsIsRefused() throws Exception {
        load("preroll");
        load("preroll");
        // The second load comes inside ten seconds of the first and is refused without a new
        // request.
        assertEquals(Arrays.asList("loaded Chocolate", "failed TOO_MANY_MEDIATION_REQUESTS"), listener.events);
    }

    @Test
    public void readyAdIsReusedWithARecycledEvent() throws Exception {
        load("preroll");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        // Counts mediation requests before the second load, so the assert can show that no new
        // request was made.
        int mediationRequests = TestSupport.requests("GET /mediation/preroll");
        load("preroll");

        assertEquals(Arrays.asList("loaded Chocolate", "loaded Chocolate"), listener.events);
        assertEquals(mediationRequests, TestSupport.requests("GET /mediation/preroll"));
        // Reusing an ad that is already ready stores a "recycled" tracking entry.
        assertEquals("recycled", TrackerStore.getInstance(activity).getTrackers().get(0).event);
    }

    @Test
    public void noFillFailsAndShowAdPlaysTheContent() throws Exception {
        load("nofill");
        assertEquals(Arrays.asList("failed NO_FILL"), listener.events);
        assertFalse(ad.isReady());
        // After no fill, the winning partner name is empty.
        assertEquals("", ad.getWinningPartnerName());

        ad.showAd();
        // Showing after no fill skips the ad and starts the content directly.
        assertTrue(contentVideo().isPlaying());
    }

    @Test
    public void unknownAdUnitFailsWithNoFill() throws Exception {
        load("no-such-unit");
        assertEquals(Arrays.asList("failed NO_FILL"), listener.events);
    }

    @Test
    public void prefetchedAdIsTakenByTheNextLoad() throws Exception {
        // prefetch stores its loaded ad in the static sPrefetchedPrerollVideoAd, and the wait
        // polls that field.
        PreRollVideoAd.prefetch(activity, "preroll", new LVDOAdRequest(), LVDOAdSize.IAB_MRECT, false);
        TestSupport.waitFor("the prefetch", () -> PreRollVideoAd.sPrefetchedPrerollVideoAd != null);
        PreRollVideoAd prefetched = PreRollVideoAd.sPrefetchedPrerollVideoAd;
        int mediationRequests = TestSupport.requests("GET /mediation/preroll");
        // Fifty minutes later the prefetched ad is still inside its sixty-minute life.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(50));

        load("preroll");

        assertEquals(Arrays.asList("loaded Chocolate"), listener.events);
        assertEquals(mediationRequests, TestSupport.requests("GET /mediation/preroll"));
        // The load takes over the prefetched ad's mediation manager instead of requesting again,
        // and it clears the static slot.
        assertTrue(ad.getMediationManager() == prefetched.getMediationManager());
        assertNull(PreRollVideoAd.sPrefetchedPrerollVideoAd);
        // the first reuse after a prefetch is no recycling
        assertTrue(TrackerStore.getInstance(activity).getTrackers().isEmpty());
        assertTrue(ad.isReady());
        // the taken ad keeps the expiry of its own load
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        assertFalse(ad.isReady());
        ad.showAd();
        // An expired ad is not shown. showAd goes straight to the content.
        assertNull(TestSupport.find(ad, MVDOMediaPlayer.class));
        assertTrue(contentVideo().isPlaying());
    }

    @Test
    public void unshownAdExpiresAfterSixtyMinutesAndShowPlaysTheContent() throws Exception {
        load("preroll");
        // At fifty-nine minutes the ad is still ready. Two more minutes make sixty-one, which is
        // past the sixty-minute limit.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        assertTrue(ad.isReady());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));

        assertFalse(ad.isReady());
        ad.showAd();
        // Expiry also clears the winning partner name.
        assertEquals("", ad.getWinningPartnerName());
        assertNull(TestSupport.find(ad, MVDOMediaPlayer.class));
        assertTrue(contentVideo().isPlaying());
    }

    @Test
    public void destroyViewStopsTheContent() throws Exception {
        // Works without any load: showAd alone starts the content.
        ad.showAd();
        VideoView content = contentVideo();
        assertTrue(content.isPlaying());

        // destroyView must stop the content video and remove every child of the ad.
        ad.destroyView();
        assertFalse(content.isPlaying());
        assertEquals(0, ad.getChildCount());
    }

    @Test
    public void contentClickTogglesFullscreen() throws Exception {
        ad.showAd();
        VideoView content = contentVideo();

        // The first click on the content switches to landscape fullscreen, and the second click
        // gives back the unspecified orientation.
        content.performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        content.performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }
}
