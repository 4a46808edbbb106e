// Stand-in for Google Play billing: told when purchases have been consumed, with one result each.
package com.belvevan.iab;

import java.util.List;

public interface OnConsumeMultiFinishedListener {
    void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
}
