/*
 * Carries a peer's identity, discovery info and an auto-accept flag as a JSON-codable invitation
 * request. It is built from a PeerInfo when sending, or from a decoded dictionary on receipt.
 * peerInfo rebuilds a PeerInfo from the stored parts. Encoding and decoding share the keys pid,
 * dnm, dsc and acc.
 */
package com.belvevan.detour.sync;

import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;
import com.belvevan.groupkit.PeerInfo;

import java.util.Map;

public class InvitationRequestMessage implements JSONCoding {
    public InvitationRequestMessage(PeerInfo peerInfo, boolean autoAccept) {
        this.peerID = peerInfo.getPeerId();
        this.displayName = peerInfo.getDisplayName();
        this.discoveryInfo = peerInfo.getDiscoveryInfo();
        this.autoAccept = autoAccept;
    }

    public static InvitationRequestMessage fromJSONDictionary(
              Map<String, Object> dict) {
        JSONCoder coder = new JSONCoder(dict);
        return new InvitationRequestMessage(coder);
    }

    public Map<String, Object> getJSONDictionary() {
        JSONCoder coder = new JSONCoder();
        encodeJSON(coder);
        return coder.JSONObject();
    }

    public PeerInfo peerInfo() {
        // Builds a new PeerInfo on each call from the stored fields.
        return new PeerInfo(peerID, displayName, discoveryInfo);
    }

    public boolean autoAccept() { return this.autoAccept; }

    private String peerID;
    private String displayName;
    private Map<String, Object> discoveryInfo;
    private boolean autoAccept;
    public InvitationRequestMessage(JSONCoder coder) {
        // A missing id or name decodes as an empty string and a missing acc as false, so a sparse
        // dictionary still yields a message.
        peerID = coder.decodeStringForKeyWithDefault("pid", "");
        displayName = coder.decodeStringForKeyWithDefault("dnm", "");
        // When present, the dsc value must be a map, or the cast throws.
        discoveryInfo = (Map<String, Object>) coder.decodeValueForKey("dsc");
        autoAccept = coder.decodeBoolForKeyWithDefault("acc", false);
    }

    @Override
    public void encodeJSON(JSONCoder coder) {
        coder.encodeString(peerID, "pid");
        coder.encodeString(displayName, "dnm");
        coder.encodeValue(discoveryInfo, "dsc");
        coder.encodeBool(autoAccept, "acc");
    }

    @Override
    public boolean isJSONIdentifiable() { return false; }
}
