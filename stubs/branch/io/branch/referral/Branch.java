// Stand-in for the Branch SDK (a deep-link and attribution service): a session answers with the opening link's query parameters as the link data, and links are built on the app's deep-link host.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Branch {
    private static Branch instance;
    private static String cookieHost;

    private final Map<String, String> requestMetadata = new HashMap<>();

    /** The host links are made on; without one, the app's string resource deep_link_live_host. */
    public static void enableCookieBasedMatching(String host) {
        cookieHost = host;
    }

    public static Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /** The instance getAutoInstance made, or null before that. */
    public static Branch getInstance() {
        return instance;
    }

    /** Kept with the session; there is no Branch server to send it to. */
    public void setRequestMetadata(String key, String value) {
        requestMetadata.put(key, value);
    }

    public boolean initSession(BranchReferralInitListener callback, Activity activity) {
        return initSession(callback, null, activity);
    }

    /**
     * Answers on the main thread: with a link, its query parameters and "+clicked_branch_link"
     * true; without one, only "+clicked_branch_link" false. Returns true: the callback will come.
     */
    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        final JSONObject params = new JSONObject();
        try {
            if (data != null) {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
            params.put("+clicked_branch_link", data != null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, null));
        return true;
    }

    /** The host links are built on, or null when there is none. */
    public static String deepLinkHost(Context context) {
        if (cookieHost != null && !cookieHost.isEmpty()) {
            return cookieHost;
        }
        int id = context.getResources().getIdentifier("deep_link_live_host", "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
