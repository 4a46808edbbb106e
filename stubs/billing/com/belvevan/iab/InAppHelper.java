// Stand-in for Google Play billing: the billing helper's calls; results come on the main thread.
package com.belvevan.iab;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public interface InAppHelper {
    void enableDebugLogging(boolean enable);

    void startSetup(OnIabSetupFinishedListener listener);

    void queryInventoryAsync(QueryInventoryFinishedListener listener);

    void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                             QueryInventoryFinishedListener listener);

    void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener);

    void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void disposeWhenFinished();
}
