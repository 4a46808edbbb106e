// Stand-in for Google Play billing: an owned product, with the receipt JSON and its signature.
package com.belvevan.iab;

public class Purchase {
    private final String sku;
    private final String originalJson;
    private final String signature;

    Purchase(String sku, String originalJson, String signature) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
