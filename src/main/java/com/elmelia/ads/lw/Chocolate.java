package com.elmelia.ads.lw;

import android.content.Context;
import android.provider.Settings;

/**
 * The SDK's application-wide state: the application context and the settings in its resources.
 */
final class Chocolate {
    private static Context sContext;

    private Chocolate() {
    }

    static void captureContext(Context context) {
        sContext = context.getApplicationContext();
    }

    static boolean isTestModeEnabled() {
        return sContext != null && sContext.getResources().getBoolean(R.bool.elmelia_test_mode);
    }

    static String getUserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
