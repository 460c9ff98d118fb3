package com.elmelia.ads.lw;

/**
 * A view that shows preroll ads.
 */
interface PrerollAdView {
}
