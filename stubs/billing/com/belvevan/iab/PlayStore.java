// Stand-in for the Play Store's side of billing: the products it lists and what this install owns. It lists the products of its catalogue (catalogue.properties beside it) and starts unpaid (nothing owned, no buyer pays); only code in this package, that is the tests, may change that.
package com.belvevan.iab;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

final class PlayStore {
    /** Listed products by SKU, with their prices. */
    static final Map<String, SkuDetails> listed = new LinkedHashMap<>();
    /** Owned purchases by SKU. */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    /** Whether a purchase flow ends bought rather than cancelled. */
    static boolean buyerPays;

    static {
        Properties catalogue = new Properties();
        try (Reader reader = new InputStreamReader(PlayStore.class.getResourceAsStream("catalogue.properties"), StandardCharsets.UTF_8)) {
            catalogue.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String sku : catalogue.stringPropertyNames()) listed.put(sku, new SkuDetails(sku, catalogue.getProperty(sku)));
    }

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
