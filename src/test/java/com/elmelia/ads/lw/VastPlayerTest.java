/*
 * Plays inline.xml through MVDOMediaPlayer inside a Robolectric activity. The tests check the
 * tracker GETs the player sends and the callbacks its listener gets for seeks, skip countdown and
 * close, muting, video clicks that open VDOBrowserActivity, lost and regained window focus,
 * completion, and playback errors. The VideoView is driven through its shadow: play() sets a 10 s
 * duration and fires the prepared callback by hand, and seekTo then moves the position the player
 * reads. Requests are counted only after the mark taken in setUp, because the shared server keeps
 * earlier tests' requests.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import adserver.AdServer;

import com.elmelia.ads.lw.mraid.VDOBrowserActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VastPlayerTest {
    private AdServer server;
    /**
     * Size of the server's request log when the test starts; sent() looks only past it.
     */
    private int mark;
    private Activity activity;
    private MVDOMediaPlayer player;
    /**
     * Filled by the listener set in play(); tests compare the whole list.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        mark = server.getRequests().size();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (player != null) {
            // Stops the player's timers so they do not keep firing after the test ends.
            player.cancelTimers();
        }
    }

    /** Starts inline.xml as the SDK does and prepares a 10 s video. */
    private VideoView play(String placement) throws Exception {
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        player = new MVDOMediaPlayer(activity, placement);
        player.setPrerollAdListener(new ElmeliaPrerollAdListener() {
            @Override
            public void onPrerollAdCompleted(MVDOMediaPlayer p) {
                events.add("completed");
            }

            @Override
            public void onPrerollAdClicked(MVDOMediaPlayer p) {
                events.add("clicked");
            }

            @Override
            public void onPrerollAdFailed(MVDOMediaPlayer p, LVDOConstants.LVDOErrorCode errorCode) {
                events.add("failed " + errorCode);
            }
        });
        // Offset 0 and a null last argument start the ad; the VideoView should already be playing
        // before it is prepared.
        player.startInlineAd(parent, new MVDOVastXmlParser(null, VastParsingTest.vast("inline.xml")), 0, null);
        VideoView video = TestSupport.find(player, VideoView.class);
        assertTrue(video.isPlaying());
        // The shadow plays no media, so the test sets the duration and fires the player's own
        // prepared listener; it passes null, so the listener must not use its MediaPlayer
        // argument.
        shadowOf(video).setDuration(10000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        return video;
    }

    private int sent(String tracker) {
        List<String> requests = server.getRequests();
        // Exact match on "GET /t/<name>", so a tracker URL with a query string would not count.
        return java.util.Collections.frequency(requests.subList(mark, requests.size()), "GET /t/" + tracker);
    }

    private void waitForSent(String... trackers) throws Exception {
        for (String tracker : trackers) {
            // Waits for each tracker in turn, up to ten seconds each, and only checks that it was
            // sent at least once.
            TestSupport.waitFor(tracker, () -> sent(tracker) > 0);
        }
    }

    private static int icon(ImageView view) {
        // The resource id the drawable was made from, so the icon can be compared with R.drawable
        // constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void interstitialTracksPlaybackTogglesSoundAndClosesOnSkip() throws Exception {
        VideoView video = play("interstitial");
        // The first ImageView and TextView in pre-order are taken as the mute and skip buttons.
        ImageView mute = TestSupport.find(player, ImageView.class);
        TextView skip = TestSupport.find(player, TextView.class);
        assertEquals(R.drawable.choc_volume_up_large_white_18dp, icon(mute));
        assertNotNull("skip button", skip);

        // At 1 s the countdown should read "1": the skip offset is 00:00:02 in inline.xml, and 2 −
        // 1 = 1.
        video.seekTo(1000);
        waitForSent("impression", "start");
        TestSupport.waitFor("countdown", () -> "1".contentEquals(skip.getText()));
        // A click during the countdown must not close the ad or report anything.
        skip.performClick();
        assertTrue("no skip before the offset", events.isEmpty());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Muting acts on STREAM_MUSIC through AudioManager and swaps the icon; a second click
        // undoes both.
        mute.performClick();
        assertEquals(R.drawable.choc_volume_off_large_white_18dp, icon(mute));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        mute.performClick();
        assertEquals(R.drawable.choc_volume_up_large_white_18dp, icon(mute));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        video.seekTo(2000);
        waitForSent("firstQuartile");
        TestSupport.waitFor("Skip", () -> "Skip".contentEquals(skip.getText()));
        video.seekTo(5000);
        // 5 s is the midpoint of 10 s and also the "00:05" offset of the progress event in
        // inline.xml.
        waitForSent("midpoint", "progress");
        Thread.sleep(600); // the progress timer ticks again at second 5
        video.seekTo(7000);
        waitForSent("thirdQuartile");
        // Each tracker must be sent exactly once despite repeated seeks and the second progress
        // tick.
        for (String tracker : Arrays.asList("impression", "start", "firstQuartile", "midpoint", "thirdQuartile",
                "progress")) {
            assertEquals(tracker, 1, sent(tracker));
        }

        // Once past the offset, skip sends close and skip, reports only "completed" to the
        // listener, removes every child view and stops the video.
        skip.performClick();
        waitForSent("close", "skip");
        assertEquals(Arrays.asList("completed"), events);
        assertEquals(0, player.getChildCount());
        assertFalse(video.isPlaying());
    }

    @Test
    public void videoClickSendsTheClickTrackerAndOpensTheLandingPage() throws Exception {
        VideoView video = play("interstitial");
        video.performClick();

        waitForSent("click");
        assertEquals(Arrays.asList("clicked"), events);
        // The landing URL is the VAST click-through and travels in the "extra_url" extra.
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(VDOBrowserActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18089/landing", browse.getStringExtra("extra_url"));

        // Launching the browser with that intent shows it loads the same URL in its WebView.
        VDOBrowserActivity browser = Robolectric.buildActivity(VDOBrowserActivity.class, browse).setup().get();
        WebView page = TestSupport.find(browser.getWindow().getDecorView(), WebView.class);
        assertEquals("http://127.0.0.1:18089/landing", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void lostFocusPausesAndRegainedFocusResumes() throws Exception {
        VideoView video = play("interstitial");

        // Called directly instead of through a real window; each change must send its pause or
        // resume tracker.
        player.onWindowFocusChanged(false);
        waitForSent("pause");
        assertFalse(video.isPlaying());
        player.onWindowFocusChanged(true);
        waitForSent("resume");
        assertTrue(video.isPlaying());
    }

    @Test
    public void completionSendsTheCompleteTrackerAndEndsTheAd() throws Exception {
        VideoView video = play("interstitial");
        // The shadow never plays to the end, so the completion listener is fired by hand.
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        waitForSent("complete");
        assertEquals(Arrays.asList("completed"), events);
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void playbackErrorFailsWithInternalError() throws Exception {
        VideoView video = play("interstitial");
        // The private MediaPlayer is read before the error, so its state can still be checked
        // after the player leaves the view tree.
        Field field = MVDOMediaPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer mediaPlayer = (MediaPlayer) field.get(player);
        // what=1, extra=0; the listener must return true to mark the error as handled.
        assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));

        assertEquals(Arrays.asList("failed INTERNAL_ERROR"), events);
        assertFalse(video.isPlaying());
        ((ViewGroup) player.getParent()).removeView(player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void rewardVideoHasNoSkipButton() throws Exception {
        // The rewardvideo placement shows no TextView, so no countdown or skip button, but it
        // keeps the mute ImageView.
        play("rewardvideo");
        assertNull(TestSupport.find(player, TextView.class));
        assertNotNull(TestSupport.find(player, ImageView.class));
    }
}
