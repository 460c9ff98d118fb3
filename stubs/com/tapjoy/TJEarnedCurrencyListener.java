package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK (not served here; an ad service is not rebuilt): told of currency earned.
 */
public interface TJEarnedCurrencyListener {

    void onEarnedCurrency(String currencyName, int amount);
}
