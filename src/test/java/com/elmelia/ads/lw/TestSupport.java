/*
 * Shared helpers for the Robolectric tests. They start one AdServer on its default port, whose
 * request log the tests count, and a loop drains the main looper until a condition holds.
 * Reflection clears static preroll state between tests, a depth-first search finds views by class,
 * and a listener records preroll callbacks as strings. Callers reach the server through server(),
 * so it exists before any request is counted.
 */
package com.elmelia.ads.lw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import adserver.AdServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The ad server stand-in on its default port, and waits for work done off the UI thread.
 */
final class TestSupport {
    /**
     * One server for the whole JVM, shared by every test class and never stopped here, so its
     * request log keeps the requests of earlier tests and callers count relative to a mark or a
     * before-count.
     */
    private static AdServer server;

    private TestSupport() {
    }

    /**
     * Synchronized so two callers cannot both see null and bind the same port twice; the second
     * bind would throw.
     */
    static synchronized AdServer server() throws Exception {
        if (server == null) {
            server = new AdServer(AdServer.DEFAULT_PORT, new File(AdServer.DEFAULT_FOLDER));
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after about ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep give the ten-second limit, plus the time idle() and the
        // condition take; each round first runs what is queued on the main looper, then checks.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // idle() only runs the main looper, so the sleep gives work on other threads real time
            // to progress before the next check.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** How many requests the server got whose "METHOD URI" contains the text. */
    static int requests(String text) throws Exception {
        // Substring match: "POST " counts POSTs to every path, and the total covers the server's
        // whole life, not just the current test.
        int count = 0;
        for (String request : server().getRequests()) {
            if (request.contains(text)) {
                count++;
            }
        }
        return count;
    }

    static void waitForRequests(String text, int count) throws Exception {
        // The supplier cannot throw checked exceptions, so a failure in server() becomes an
        // AssertionError that ends the wait at once instead of being retried.
        waitFor(text, () -> {
            try {
                return requests(text) >= count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Forgets the last loadAd and the prefetched ad, which live in statics across tests. */
    static void resetPrerollState() throws Exception {
        // The field is private and static, hence setAccessible and the null target; zero makes the
        // next loadAd see no earlier request.
        Field timestamp = PreRollVideoAd.class.getDeclaredField("sRequestTimestamp");
        timestamp.setAccessible(true);
        timestamp.setLong(null, 0L);
        PreRollVideoAd.sPrefetchedPrerollVideoAd = null;
    }

    /**
     * Pre-order depth-first walk, the root before its children and children in index order, so the
     * list follows the layout's nesting.
     */
    static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return found;
    }

    static <T extends View> T find(View root, Class<T> type) {
        List<T> found = findAll(root, type);
        // Gives the first match in that order, or null when none exists; callers either assert on
        // null or treat the first hit as the control they want.
        return found.isEmpty() ? null : found.get(0);
    }

    /** Records every callback of a preroll ad, in order. */
    static class RecordingListener implements PrerollAdListener {
        /**
         * Entries read "loaded <partner>", "failed <code>" or a content phrase; tests compare the
         * whole list, so order and count both matter.
         */
        final List<String> events = new ArrayList<String>();

        @Override
        public void onPrerollAdLoaded(PreRollVideoAd prerollAd) {
            events.add("loaded " + prerollAd.getWinningPartnerName());
        }

        @Override
        public void onPrerollAdFailed(PreRollVideoAd prerollAd, LVDOConstants.LVDOErrorCode errorCode) {
            events.add("failed " + errorCode);
        }

        @Override
        public void onPrerollAdContentReady() {
            events.add("content ready");
        }

        @Override
        public void onPrerollAdContentEnded() {
            events.add("content ended");
        }

        @Override
        public void onPrerollAdContentError() {
            events.add("content error");
        }
    }
}
