/*
 * Drives the SDK's preroll flow under Robolectric. It puts a PreRollVideoAd in an Activity and
 * loads the "preroll" ad unit with a listener that calls showAd whether the load succeeds or
 * fails. The test then acts as the device: it waits for a VideoView to appear in the ad's view
 * tree and fires that view's prepared and completion callbacks through its shadow. Next it waits
 * for a second, different VideoView, the content, and prepares it. runFor pumps the main looper
 * between short sleeps, so work posted to the UI thread runs while background threads do HTTP.
 * Results are printed rather than asserted, except that a missing video view fails the test.
 */
package com.elmelia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import adserver.AdServer;

import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.PreRollVideoAd;
import com.elmelia.ads.lw.PrerollAdListener;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's use of the SDK, with Robolectric as the device: an Activity holds a PreRollVideoAd,
 * loads the "preroll" ad unit from the ad server stand-in, shows the ad once it is loaded, and
 * ends with its own content video playing.
 */
@RunWith(RobolectricTestRunner.class)
public class PrerollExample {
    /**
     * Set only in onPrerollAdContentReady, and combined with content.isPlaying() in the final
     * print.
     */
    private boolean contentReady;

    @Test
    public void playPrerollThenContent() throws Exception {
        // Stopped in the finally block, so it is stopped even when awaitVideo throws its
        // AssertionError.
        AdServer server = new AdServer(AdServer.DEFAULT_PORT, new File(AdServer.DEFAULT_FOLDER));
        try {
            // setup() takes the Activity through create, start and resume, so the ad view set as
            // content sits in a live hierarchy.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final PreRollVideoAd ad = new PreRollVideoAd(activity);
            activity.setContentView(ad);
            ad.setVideoPath("http://127.0.0.1:18089/media/content.mp4");
            ad.loadAd(new LVDOAdRequest(), "preroll", LVDOAdSize.IAB_MRECT, new PrerollAdListener() {
                @Override
                public void onPrerollAdLoaded(PreRollVideoAd prerollAd) {
                    System.out.println("app: onPrerollAdLoaded, winner " + prerollAd.getWinningPartnerName());
                    prerollAd.showAd();
                }

                @Override
                public void onPrerollAdFailed(PreRollVideoAd prerollAd, LVDOConstants.LVDOErrorCode errorCode) {
                    System.out.println("app: onPrerollAdFailed " + errorCode);
                    // Calls showAd on failure too, as on load, so the app takes the same next step
                    // either way.
                    prerollAd.showAd();
                }

                @Override
                public void onPrerollAdContentReady() {
                    System.out.println("app: onPrerollAdContentReady");
                    contentReady = true;
                }

                @Override
                public void onPrerollAdContentEnded() {
                    System.out.println("app: onPrerollAdContentEnded");
                }

                @Override
                public void onPrerollAdContentError() {
                    System.out.println("app: onPrerollAdContentError");
                }
            }, false);

            // The device's part: the ad video is prepared, plays for a while, and completes.
            VideoView adVideo = awaitVideo(ad, null);
            // The duration is set before onPrepared fires, so the ad's player sees a 10,000 ms
            // video; seekTo(3000) then puts it 3 s in.
            shadowOf(adVideo).setDuration(10000);
            // Calls the listener the SDK registered on the view, with a null MediaPlayer, in place
            // of the platform finishing preparation.
            shadowOf(adVideo).getOnPreparedListener().onPrepared(null);
            adVideo.seekTo(3000);
            // 1500 ms is 30 rounds of runFor's 50 ms step, each draining the main looper once.
            runFor(1500);
            // Completing the ad is what should lead to the content VideoView that the next
            // awaitVideo looks for.
            shadowOf(adVideo).getOnCompletionListener().onCompletion(null);

            // Then the content video is prepared and plays.
            VideoView content = awaitVideo(ad, adVideo);
            shadowOf(content).getOnPreparedListener().onPrepared(null);
            runFor(500);
            // Prints true only when the listener reported content ready and the content view
            // reports playing.
            System.out.println("app: content playing: " + (contentReady && content.isPlaying()));
        } finally {
            server.stop();
        }
    }

    /**
     * Drains the main looper, then sleeps 50 ms, until the waited time reaches millis. For
     * example, 1500 gives 30 rounds, 50 gives one round, and 0 or less gives none. The sleeps give
     * background threads time to post their results.
     */
    private static void runFor(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Polls up to 200 times with runFor(50) between tries, so it waits about 10 s plus idle time.
     * The video found must differ from other by identity, which lets the content wait skip the
     * ad's view; failing that, it throws AssertionError.
     */
    private static VideoView awaitVideo(View root, VideoView other) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            VideoView video = findVideo(root);
            if (video != null && video != other) {
                return video;
            }
            runFor(50);
        }
        throw new AssertionError("no video view");
    }

    /**
     * Searches depth first in child order and returns the first VideoView, the view itself
     * included; a non-group view that is not a VideoView yields null.
     */
    private static VideoView findVideo(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView video = findVideo(((ViewGroup) view).getChildAt(i));
                if (video != null) {
                    return video;
                }
            }
        }
        return null;
    }
}
