package com.elmelia.ads.lw;

import android.view.View;

/**
 * Reports an ad's impression, click, completion and failure.
 */
interface AdStatusListener {

    void onAdImpression(View adView);

    void onAdClicked(View adView);

    void onAdCompleted(View adView);

    void onAdFailed(View adView, LVDOConstants.LVDOErrorCode errorCode);
}
