// Stand-in for the Branch SDK: the install-referrer receiver; with no Branch server to match the referrer against, it only logs it.
package io.branch.referral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent != null ? intent.getStringExtra("referrer") : null;
        Log.d("BranchInstallListener", "Install referrer: " + referrer);
    }
}
