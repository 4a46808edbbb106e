// Stand-in for Google Play billing: the response codes a billing result carries.
package com.belvevan.iab;

public final class InAppPurchaseConstants {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private InAppPurchaseConstants() {
    }
}
