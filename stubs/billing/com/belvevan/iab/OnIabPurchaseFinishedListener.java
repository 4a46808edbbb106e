// Stand-in for Google Play billing: told when a purchase flow ends; purchase is null unless it was bought.
package com.belvevan.iab;

public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
}
