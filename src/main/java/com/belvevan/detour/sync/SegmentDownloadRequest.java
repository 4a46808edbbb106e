/*
 * JSON-codable request that names a scene, a segment in it and a list of peer ids. It is built
 * from engine objects when sending and rebuilt from a dictionary on receipt.
 */
package com.belvevan.detour.sync;

import com.belvevan.engine.Scene;
import com.belvevan.engine.Segment;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SegmentDownloadRequest implements JSONCoding {
    public SegmentDownloadRequest(Scene scene, Segment segment, List<String> peerIDs) {
        this.sceneID = scene.identifier;
        this.segmentID = segment.identifier;
        // Keeps the given list itself, not a copy.
        this.peers = peerIDs;
    }

    public Map<String, Object> getJSONDictionary() {
        JSONCoder coder = new JSONCoder();
        encodeJSON(coder);
        return coder.JSONObject();
    }

    public static SegmentDownloadRequest fromJSONDictionary(
            Map<String, Object> dict) {
        JSONCoder coder = new JSONCoder(dict);
        return new SegmentDownloadRequest(coder);
    }

    public String sceneID;
    public String segmentID;
    public List<String> peers;
    public SegmentDownloadRequest(JSONCoder coder) {
        // Absent scn or seg keys decode as empty strings. An absent prs decodes as an immutable
        // empty list.
        sceneID = coder.decodeStringForKeyWithDefault("scn", "");
        segmentID = coder.decodeStringForKeyWithDefault("seg", "");
        peers = (List<String>) coder.decodeValueForKeyWithDefault("prs", Collections.emptyList());
    }

    @Override
    public void encodeJSON(JSONCoder coder) {
        // The keys scn, seg and prs must match those read in the decoding constructor.
        coder.encodeString(sceneID, "scn");
        coder.encodeString(segmentID, "seg");
        coder.encodeValue(peers, "prs");
    }

    @Override
    public boolean isJSONIdentifiable() { return false; }
}
