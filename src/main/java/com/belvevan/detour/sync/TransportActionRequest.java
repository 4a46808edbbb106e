/*
 * Pairs a TransportAction with scene and segment ids and encodes them as JSON, sending the action
 * as its integer code.
 */
package com.belvevan.detour.sync;

import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

import java.util.Map;

public class TransportActionRequest implements JSONCoding {
    /**
     * Argument order is segment id before scene id.
     */
    public TransportActionRequest(TransportAction action, String segmentID, String sceneID) {
        this.action = action;
        this.segmentID = segmentID;
        this.sceneID = sceneID;
    }

    public final TransportAction action;
    public final String sceneID;
    public final String segmentID;

    
    public static TransportActionRequest fromJSONDictionary(Map<String, Object> dict) {
        JSONCoder coder = new JSONCoder(dict);
        return new TransportActionRequest(coder);
    }

    public Map<String, Object> getJSONDictionary() {
        JSONCoder coder = new JSONCoder();
        encodeJSON(coder);
        return coder.JSONObject();
    }

    public TransportActionRequest(JSONCoder coder) {
        // A missing trn decodes as 0, which is None, and any unknown code also maps to None. For
        // example, trn 99 gives None.
        action = TransportAction.fromInt(coder.decodeIntForKeyWithDefault("trn", 0));
        // Unlike trn, scn and seg are read with no default.
        sceneID = coder.decodeStringForKey("scn");
        segmentID = coder.decodeStringForKey("seg");
    }

    @Override
    public void encodeJSON(JSONCoder coder) {
        // Writes the code from getValue so fromInt can restore the action on receipt.
        coder.encodeInt(action.getValue(), "trn");
        coder.encodeString(sceneID, "scn");
        coder.encodeString(segmentID, "seg");
    }

    @Override
    public boolean isJSONIdentifiable() { return false; }
}
