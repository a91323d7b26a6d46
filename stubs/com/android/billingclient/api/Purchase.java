/*
 * Stand-in for the Play Billing Library's Purchase, which Maven Central does not serve.
 * Only the members that the tracker reads by reflection, and a constructor for callers.
 */
package com.android.billingclient.api;

public class Purchase {

    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
