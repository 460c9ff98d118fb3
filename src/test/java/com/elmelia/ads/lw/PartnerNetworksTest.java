/*
 * Robolectric tests of the Tapjoy and Unity Ads partners inside the preroll waterfall. A helper
 * loads an ad unit into a fresh PreRollVideoAd and checks that only the expected winner reports
 * loaded. Another shows the ad and checks that the content video plays afterwards. Tapjoy
 * placements are cached in static fields of TapjoyMediator, which the tests read and clear through
 * reflection between cases. A proxy listener records how TapjoyMediator maps a missing connection
 * and an empty request to mediation error codes.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.VideoView;

import adserver.AdServer;

import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PartnerNetworksTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Prepares the shared test support and preroll state before building a new activity that
        // hosts the ad views.
        TestSupport.server();
        TestSupport.resetPrerollState();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Connects Tapjoy with the key (disconnects it with "") and forgets the cached placements. */
    private static void resetTapjoy(String sdkKey) throws Exception {
        // Reconnects Tapjoy through a listener with no mediator and no rewarded flag, so the
        // connect result reaches no ad.
        Tapjoy.connect(null, sdkKey, null, new TapjoyListener(null, false));
        // The placement fields are static and outlive a single ad, so leftovers from an earlier
        // test would otherwise be reused as the cache.
        for (String name : new String[] {"interstitialPlacement", "rewardedPlacement"}) {
            tapjoyField(name).set(null, null);
        }
    }

    private static Field tapjoyField(String name) throws Exception {
        Field field = TapjoyMediator.class.getDeclaredField(name);
        // setAccessible lets the test read and write these fields whatever their declared access.
        field.setAccessible(true);
        return field;
    }

    private static TJPlacement tapjoyPlacement(String name) throws Exception {
        return (TJPlacement) tapjoyField(name).get(null);
    }

    /** A new ad in the activity loads the unit; its listener hears only that the winner loaded. */
    private PreRollVideoAd load(String adUnitId, String winner) throws Exception {
        // Moves the clock past the ten seconds that PreRollVideoAdTest shows a second load must
        // wait. Without this, back-to-back loads would fail with TOO_MANY_MEDIATION_REQUESTS.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        PreRollVideoAd ad = new PreRollVideoAd(activity);
        ad.setVideoPath("http://127.0.0.1:18089/media/content.mp4");
        // The ad is put into the activity so that its view tree, which the finds search, is
        // attached.
        activity.setContentView(ad);
        TestSupport.RecordingListener listener = new TestSupport.RecordingListener();
        // The final false asks for the ad inside the view, not the fullscreen player that
        // PreRollVideoAdTest gets with true.
        ad.loadAd(new LVDOAdRequest(), adUnitId, LVDOAdSize.IAB_MRECT, listener, false);
        TestSupport.waitFor("the load of " + adUnitId, () -> !listener.events.isEmpty());
        // Exactly one event is expected. A failure or a second callback would make this list
        // differ.
        assertEquals(Arrays.asList("loaded " + winner), listener.events);
        return ad;
    }

    private static void showAndAssertContentPlays(PreRollVideoAd ad) {
        ad.showAd();
        // When showAd returns, the content player must already be inside the ad and its VideoView
        // playing.
        MainContentVideoPlayerImpl player = TestSupport.find(ad, MainContentVideoPlayerImpl.class);
        assertNotNull("content player", player);
        assertTrue("content playing", TestSupport.find(player, VideoView.class).isPlaying());
    }

    @Test
    public void tapjoyInterstitialAndRewardedVideoShowThenPlayTheContent() throws Exception {
        resetTapjoy("tapjoy-sdk-key");
        showAndAssertContentPlays(load("tapjoy", "Tapjoy"));
        // After each show the placement reports no ready content, which shows the show used it up.
        assertFalse("interstitial shown", tapjoyPlacement("interstitialPlacement").isContentReady());
        showAndAssertContentPlays(load("tapjoy-rewarded", "Tapjoy"));
        assertFalse("rewarded video shown", tapjoyPlacement("rewardedPlacement").isContentReady());
    }

    @Test
    public void unityInterstitialAndRewardedVideoShowThenPlayTheContent() throws Exception {
        showAndAssertContentPlays(load("unity", "UnityAds"));
        assertFalse("interstitial shown", UnityAds.isReady("unity-interstitial"));
        showAndAssertContentPlays(load("unity-rewarded", "UnityAds"));
        assertFalse("rewarded video shown", UnityAds.isReady("unity-rewarded"));
    }

    @Test
    public void unityPlacementUsedUpBeforeShowFailsToTheContent() throws Exception {
        // Runs the same case for the interstitial unit and then the rewarded one.
        for (String unit : new String[] {"unity", "unity-rewarded"}) {
            PreRollVideoAd ad = load(unit, "UnityAds");
            // another ad takes the placement meanwhile
            String placement = unit.equals("unity") ? "unity-interstitial" : "unity-rewarded";
            // Replaces the global Unity Ads listener, so the other show's callbacks reach only a
            // logger and not the loaded ad.
            UnityAds.setListener(new UnityAdDummyListener());
            UnityAds.show(activity, placement);
            // Even with its placement taken, showing the ad must end with the content playing.
            showAndAssertContentPlays(ad);
        }
    }

    @Test
    public void tapjoyNotConnectedPassesToTheNextPartner() throws Exception {
        // The empty key leaves Tapjoy disconnected. The waterfall then skips it, and the next
        // partner wins the load.
        resetTapjoy("");
        load("tapjoy-offline", "Chocolate");
        assertFalse(Tapjoy.isConnected());
    }

    @Test
    public void initWithAnActivityPreRequestsBothPlacementsAndLoadsTakeThemFromTheCache() throws Exception {
        resetTapjoy("");
        // Reads the partner list of the tapjoy mediation answer that the test server returns, and
        // keeps its first two partners.
        JSONArray json = new JSONObject(new String(Files.readAllBytes(
                new File(AdServer.DEFAULT_FOLDER, "mediation/tapjoy.json").toPath()))).getJSONArray("partners");
        List<Partner> partners = Arrays.asList(new Partner(json.getJSONObject(0)), new Partner(json.getJSONObject(1)));
        // Initialising with an activity requests both placements ahead of any load.
        new TapjoyMediator(partners.get(0), activity).init(activity, partners);

        TJPlacement interstitial = tapjoyPlacement("interstitialPlacement");
        TJPlacement rewarded = tapjoyPlacement("rewardedPlacement");
        // the rewarded request's listener has no mediator: its request done chains the interstitial request
        assertTrue(rewarded.isContentReady());
        assertTrue(interstitial.isContentReady());

        showAndAssertContentPlays(load("tapjoy", "Tapjoy"));
        showAndAssertContentPlays(load("tapjoy-rewarded", "Tapjoy"));
        // The same objects after both loads prove the loads took the placements from the cache
        // instead of requesting new ones.
        assertSame(interstitial, tapjoyPlacement("interstitialPlacement"));
        assertSame(rewarded, tapjoyPlacement("rewardedPlacement"));
    }

    @Test
    public void tapjoyReportsNotConnectedAsInternalErrorAndARequestWithoutContentAsNoFill() throws Exception {
        List<String> calls = new ArrayList<String>();
        // One proxy implements both listener interfaces. It records each call as its method name
        // plus the last argument, which is the error code.
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MediationInterstitialListener.class, MediationRewardVideoListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + " " + args[args.length - 1]);
                    return null;
                });
        // A partner from an empty JSON object has no placement names or keys.
        TapjoyMediator mediator = new TapjoyMediator(new Partner(new JSONObject()), activity);
        mediator.mInterstitialListener = (MediationInterstitialListener) recorder;
        mediator.mMediationRewardVideoListener = (MediationRewardVideoListener) recorder;

        resetTapjoy("");
        // With Tapjoy disconnected, both loads must fail at once with INTERNAL_ERROR.
        mediator.loadInterstitialAd();
        mediator.loadRewardedAd();
        // A success for a placement that was never requested has no content. The interstitial
        // listener runs first and the rewarded one second, which fixes the last two entries.
        for (boolean rewarded : new boolean[] {false, true}) {
            TapjoyListener listener = new TapjoyListener(mediator, rewarded);
            listener.onRequestSuccess(Tapjoy.getPlacement("never-requested", listener));
        }

        // The order shows the disconnected failures arrive before the empty-request failures.
        assertEquals(Arrays.asList("onInterstitialFailed INTERNAL_ERROR", "onRewardedVideoFailed INTERNAL_ERROR",
                "onInterstitialFailed NO_FILL", "onRewardedVideoFailed NO_FILL"), calls);
    }
}
