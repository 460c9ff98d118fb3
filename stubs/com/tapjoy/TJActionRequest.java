package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK (not served here; an ad service is not rebuilt): an action that placement content asks of the app.
 */
public interface TJActionRequest {
}
