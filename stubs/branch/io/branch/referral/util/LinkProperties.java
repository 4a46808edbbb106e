// Stand-in for the Branch SDK: the analytics properties a link is made with.
package io.branch.referral.util;

public class LinkProperties {
    private String feature;
    private String channel;

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public String getFeature() {
        return feature;
    }

    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getChannel() {
        return channel;
    }
}
