/*
 * Holds one partner entry of a mediation answer. The constructor reads every field once from the
 * JSON, and the getters only return those fields.
 */
package com.elmelia.ads.lw;

import org.json.JSONObject;

/**
 * One ad network of a mediation answer, as the ad server names it.
 */
class Partner {
    private final String name;
    private final String type;
    private final String sdkKey;
    private final String adPlacement;
    private final String adUnitId;

    /**
     * optString gives an empty string for a missing key instead of throwing, so a partner built
     * from an empty object has every field empty.
     */
    Partner(JSONObject json) {
        name = json.optString("name");
        type = json.optString("type");
        sdkKey = json.optString("sdkKey");
        adPlacement = json.optString("adPlacement");
        adUnitId = json.optString("adUnitId");
    }

    String getName() {
        return name;
    }

    String getType() {
        return type;
    }

    String getSdkKey() {
        return sdkKey;
    }

    String getAdPlacement() {
        return adPlacement;
    }

    String getAdUnitId() {
        return adUnitId;
    }
}
