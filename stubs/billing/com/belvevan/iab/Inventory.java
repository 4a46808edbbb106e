// Stand-in for Google Play billing: what a query found, the owned purchases and the listed products asked about.
package com.belvevan.iab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final List<Purchase> purchases;
    private final Map<String, SkuDetails> skuDetails;

    Inventory(List<Purchase> purchases, Map<String, SkuDetails> skuDetails) {
        this.purchases = purchases;
        this.skuDetails = skuDetails;
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }

    /** The product's details, or null when the store does not list it or it was not asked about. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
