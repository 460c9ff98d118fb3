package com.elmelia.ads.lw;

import android.content.Context;
import android.text.TextUtils;

/**
 * Sends tracker URLs with HTTP GETs off the UI thread.
 */
class TrackingUrlSender {
    private static final String TAG = "TrackingUrlSender";

    TrackingUrlSender(Context context) {
    }

    void fire(String... urls) {
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                LVDOAdUtil.executeHttpGet(url, TAG, null);
            }
        }
    }
}
