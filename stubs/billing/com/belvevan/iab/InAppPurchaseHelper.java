// Stand-in for Google Play billing: a helper that answers unpaid from the PlayStore stand-in. Setup succeeds, the inventory holds what PlayStore owns (at first nothing) and lists (its catalogue), and a purchase flow ends cancelled unless a test has made the buyer pay. It neither reads nor checks the key it is given.
package com.belvevan.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppPurchaseHelper implements InAppHelper {
    private static final String TAG = "InAppPurchaseHelper";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;

    public InAppPurchaseHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    @Override
    public void startSetup(final OnIabSetupFinishedListener listener) {
        debug("Setup.");
        mainHandler.post(() -> listener.onIabSetupFinished(ok("Setup successful.")));
    }

    @Override
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, null, listener);
    }

    /** Owned purchases, and with querySkuDetails the listed details of the owned and the named products. */
    @Override
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) {
        debug("Querying inventory.");
        List<Purchase> purchases = new ArrayList<>(PlayStore.owned.values());
        Map<String, SkuDetails> details = new LinkedHashMap<>();
        if (querySkuDetails) {
            List<String> skus = new ArrayList<>(PlayStore.owned.keySet());
            if (moreItemSkus != null) skus.addAll(moreItemSkus);
            if (moreSubsSkus != null) skus.addAll(moreSubsSkus);
            for (String sku : skus) {
                SkuDetails listed = PlayStore.listed.get(sku);
                if (listed != null) details.put(sku, listed);
            }
        }
        final Inventory inventory = new Inventory(purchases, details);
        mainHandler.post(() -> listener.onQueryInventoryFinished(ok("Inventory refresh successful."), inventory));
    }

    @Override
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        final List<IabResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            debug("Consuming " + purchase.getSku());
            PlayStore.owned.remove(purchase.getSku());
            results.add(ok("Successful consume of sku " + purchase.getSku()));
        }
        if (listener != null) {
            mainHandler.post(() -> listener.onConsumeMultiFinished(purchases, results));
        }
    }

    /** Ends at once, with no store screen: already owned, bought if the buyer pays, else cancelled. */
    @Override
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        debug("Purchase flow for " + sku);
        final IabResult result;
        final Purchase purchase;
        if (PlayStore.owned.containsKey(sku)) {
            result = new IabResult(InAppPurchaseConstants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned.");
            purchase = null;
        } else if (!PlayStore.buyerPays) {
            result = new IabResult(InAppPurchaseConstants.IABHELPER_USER_CANCELLED, "User canceled.");
            purchase = null;
        } else {
            purchase = PlayStore.purchase(sku, context.getPackageName());
            PlayStore.owned.put(sku, purchase);
            result = ok("Success");
        }
        mainHandler.post(() -> listener.onIabPurchaseFinished(result, purchase));
    }

    /** No store screen is opened, so no activity result is this helper's. */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** There is no connection to the store to let go. */
    @Override
    public void disposeWhenFinished() {
        debug("Disposing.");
    }

    private static IabResult ok(String message) {
        return new IabResult(InAppPurchaseConstants.BILLING_RESPONSE_RESULT_OK, message);
    }

    private void debug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
