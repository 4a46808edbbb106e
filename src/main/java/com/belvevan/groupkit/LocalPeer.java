/*
 * Builds a Peer from an ID, name and discovery info, passing null as its fourth argument.
 */
package com.belvevan.groupkit;

import java.util.Map;

public class LocalPeer extends Peer {
    public LocalPeer(String peerId, String displayName, Map<String, Object> discoveryInfo) {
        super(peerId, displayName, discoveryInfo, null);
    }
}
