package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK (not served here; an ad service is not rebuilt): why a request failed.
 */
public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
