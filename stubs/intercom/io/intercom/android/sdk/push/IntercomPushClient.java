// Stand-in for the Intercom SDK's push side: tells its own pushes apart (data "receiver" = "intercom_sdk"); with no help chat here, it only logs them and the token.
package io.intercom.android.sdk.push;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class IntercomPushClient {
    private static final String TAG = "IntercomPushClient";

    public boolean isIntercomPush(Map<String, String> data) {
        return "intercom_sdk".equals(data.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> data) {
        Log.i(TAG, "Help-chat push received (help chat is not available here): " + data);
    }

    public void sendTokenToIntercom(Application application, String token) {
        Log.i(TAG, "Push token for help chat (not sent: help chat is not available here): " + token);
    }
}
