// Stand-in for Google Play billing: told when an inventory query ends.
package com.belvevan.iab;

public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
