/*
 * Static helpers that move work between threads. executeHttpGet runs each request on a new thread
 * and calls back on that thread. runOnUiThread carries work to the main looper, which is how
 * MediationManager and ChocolateMediator bring GET results back. The class also holds one
 * process-wide caching proxy, created on first request.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class LVDOAdUtil {
    /**
     * Applies to both connect and read, so each can take up to 10 s.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    /**
     * Read and written only inside the synchronized getProxy.
     */
    private static HttpProxyCacheServer sProxy;

    /**
     * Gets the body of an HTTP GET, or null when the request failed or did not answer 200.
     * It is called on the request's own thread.
     */
    interface HttpGetListener {
        void onResponse(String body);
    }

    private LVDOAdUtil() {
    }

    static void log(String tag, String message) {
        ElmeliaLogger.d(tag, message);
    }

    /**
     * Sends an HTTP GET off the UI thread and hands the body to the listener, if there is one.
     */
    static void executeHttpGet(final String url, final String tag, final HttpGetListener listener) {
        // A new thread for every request; there is no pool or queue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    int responseCode = connection.getResponseCode();
                    log(tag, "GET " + url + " : " + responseCode);
                    // Only 200 yields a body; any other status, such as 204 or 404, gives null,
                    // just as a failure does.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        body = readStream(connection.getInputStream());
                    }
                } catch (Exception e) {
                    // Any exception, a malformed URL included, is logged as a warning and leaves
                    // body null.
                    ElmeliaLogger.w(tag, "GET " + url + " failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (listener != null) {
                    // Called on the request thread, after disconnect, with null on failure.
                    listener.onResponse(body);
                }
            }
        }).start();
    }

    /**
     * Reads to end of stream and decodes everything as UTF-8; the stream is closed even when a
     * read throws.
     */
    static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    static boolean startsWithHttp(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    static void runOnUiThread(Runnable task) {
        // On the main thread the task runs at once, before this returns; otherwise it is posted
        // and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * Stores a tracking entry for the mediator's partner and has {@link TrackingManager} send it.
     */
    static void fireTrackEvent(Mediator mediator, String event) {
        Context context = mediator.mContext.getApplicationContext();
        // The tracking URL is the configured ad server URL plus "/track".
        String url = context.getString(R.string.elmelia_ad_server_url) + "/track";
        TrackerStore.getInstance(context).addTracker(mediator.mPartner.getName(), event, url);
        // Runs after the entry is stored, so the queued work can find it.
        TrackingManager.enqueueWork(context);
    }

    static synchronized HttpProxyCacheServer getProxy(Context context) {
        // Only the first call's context is used; later calls get the same proxy.
        if (sProxy == null) {
            sProxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return sProxy;
    }
}
