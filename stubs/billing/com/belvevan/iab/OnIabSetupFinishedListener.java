// Stand-in for Google Play billing: told when billing setup ends.
package com.belvevan.iab;

public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
