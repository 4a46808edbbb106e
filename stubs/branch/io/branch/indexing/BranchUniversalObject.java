// Stand-in for the Branch SDK: content to link to; its link is built on the deep-link host with the title, metadata and link properties as query parameters.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {
    private String title;
    private final Map<String, String> metadata = new LinkedHashMap<>();

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    /**
     * Calls back on the main thread with https://host/?$og_title=…&key=value…&~feature=…&~channel=…,
     * the keys Branch's link data uses, or with an error when there is no deep-link host.
     */
    public void generateShortUrl(Context context, LinkProperties properties, final Branch.BranchLinkCreateListener callback) {
        String host = Branch.deepLinkHost(context);
        final String url;
        final BranchError error;
        if (host == null) {
            url = null;
            error = new BranchError("No deep-link host to build the link on");
        } else {
            Uri.Builder link = new Uri.Builder().scheme("https").authority(host).path("/");
            if (title != null) {
                link.appendQueryParameter("$og_title", title);
            }
            for (Map.Entry<String, String> entry : metadata.entrySet()) {
                link.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            if (properties.getFeature() != null) {
                link.appendQueryParameter("~feature", properties.getFeature());
            }
            if (properties.getChannel() != null) {
                link.appendQueryParameter("~channel", properties.getChannel());
            }
            url = link.build().toString();
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onLinkCreate(url, error));
    }
}
