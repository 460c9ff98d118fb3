package com.elmelia.ads.lw.tapjoy;

public final class R {
    private R() {}
}
