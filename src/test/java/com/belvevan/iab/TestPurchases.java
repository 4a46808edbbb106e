package com.belvevan.iab;

/** The tests' side of the billing stand-in: purchases a tester made on the store earlier. */
public final class TestPurchases {
    private TestPurchases() {
    }

    public static void own(String sku, String packageName) {
        PlayStore.owned.put(sku, PlayStore.purchase(sku, packageName));
    }

    public static boolean owns(String sku) {
        return PlayStore.owned.containsKey(sku);
    }
}
