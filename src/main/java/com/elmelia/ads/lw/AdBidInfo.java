package com.elmelia.ads.lw;

/**
 * The bid of a VAST ad: its priority level and CPM price.
 */
class AdBidInfo {
    private int priorityLevel;
    private float cpmPrice;

    void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    void setCpmPrice(float cpmPrice) {
        this.cpmPrice = cpmPrice;
    }
}
