/*
 * Immutable pair of width and height for an ad slot, fixed at construction; IAB_MRECT is the 300
 * by 250 size.
 */
package com.elmelia.ads.lw;

public final class LVDOAdSize {
    public static final LVDOAdSize IAB_MRECT = new LVDOAdSize(300, 250);

    private final int width;
    private final int height;

    public LVDOAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
