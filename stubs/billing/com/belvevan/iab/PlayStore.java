// Stand-in for the Play Store's side of billing: the products it lists and what this install owns. It starts unpaid (nothing listed, nothing owned, no buyer pays); only code in this package, that is the tests, may change that.
package com.belvevan.iab;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class PlayStore {
    /** Listed products by SKU, with their prices. */
    static final Map<String, SkuDetails> listed = new LinkedHashMap<>();
    /** Owned purchases by SKU. */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    /** Whether a purchase flow ends bought rather than cancelled. */
    static boolean buyerPays;

    private PlayStore() {
    }

    /** A purchase of the SKU as the store records it, its receipt unsigned (the stand-in has no signing key). */
    static Purchase purchase(String sku, String packageName) {
        try {
            JSONObject receipt = new JSONObject()
                    .put("orderId", "stand-in." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString());
            return new Purchase(sku, receipt.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
