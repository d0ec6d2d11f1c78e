/*
 * Wraps a billing failure as an error category plus the store's debug message and numeric response
 * code, either taken from a BillingResult or given directly; toString joins all three.
 */
package com.braneto.invoicing.purchase;

import com.android.billingclient.api.BillingResult;
import com.braneto.invoicing.billing.BillingErrorType;

public class BillingResponse {
    private final BillingErrorType errorType;
    private final String message;
    private final int responseCode;

    public BillingResponse(BillingErrorType errorType, BillingResult result) {
        // Delegates to the three-argument constructor with the result's debug message and code.
        this(errorType, result.getDebugMessage(), result.getResponseCode());
    }

    public BillingResponse(BillingErrorType errorType, String message, int responseCode) {
        this.errorType = errorType;
        this.message = message;
        this.responseCode = responseCode;
    }

    public BillingErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "BillingResponse: Error type: " + errorType + " Response code: " + responseCode + " Message: " + message;
    }
}
