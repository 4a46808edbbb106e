package com.belvevan.iab;

/** For tests: the Play Store stand-in lists a product at a price (its buyer still does not pay). */
public final class PlayStoreListing {
    private PlayStoreListing() {
    }

    public static void list(String sku, String price) {
        PlayStore.listed.put(sku, new SkuDetails(sku, price));
    }
}
