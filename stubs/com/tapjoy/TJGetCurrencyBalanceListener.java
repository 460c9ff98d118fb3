package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK (not served here; an ad service is not rebuilt): the answer to a currency balance request.
 */
public interface TJGetCurrencyBalanceListener {

    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
