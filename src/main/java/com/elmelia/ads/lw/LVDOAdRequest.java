package com.elmelia.ads.lw;

/**
 * An app's request for an ad, handed to {@link PreRollVideoAd#loadAd} and {@link PreRollVideoAd#prefetch}.
 */
public class LVDOAdRequest {
}
