/*
 * Captures a Scene's playback as a snapshot that can be sent as compact JSON and rebuilt. Segments
 * are stored as their indices in the scene rather than as objects: the current segment, the active
 * segments with their current times, and the previous segments used to rebuild the transition
 * stack. A snapshot is made from a live Scene, from explicit values, or decoded from a JSONCoder,
 * map or string. encodeJSON writes the same short keys that the decoding constructor reads. equals
 * and hashCode compare every field except creationDate, so snapshots of the same state taken at
 * different moments are equal.
 */
package com.belvevan.engine;

import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * object for serializing the state of a Scene
 */
public final class SyncState implements JSONCoding {

    public Date creationDate;
    public String sceneID;
    public PlaybackState playbackState;
    /**
     * Null when the scene had no current segment.
     */
    public /*nullable*/ Integer currentSegment;
    boolean currentCompleted = false;
    List<SegmentSyncInfo> activeSegments = new ArrayList<>(); // indices and current times of the active segments
    public List<Integer> previousSegments = new ArrayList<>();// the indices of previous segments (to rebuild the transition stack)
    Map<String, Object> variables = null; //  the user variables store

    public SyncState(Scene scene)
    {
        creationDate = new Date();
        sceneID = scene.identifier;
        playbackState = scene.getPlaybackState();
        // currentSegment and currentCompleted stay at null and false when the scene has no current
        // segment.
        if (scene.getCurrentSegment() != null) {
            currentSegment = scene.indexOfSegment(scene.getCurrentSegment());
            currentCompleted = scene.getCurrentSegment().isCompleted(); }
        activeSegments = new ArrayList<>();
        for (Segment segment : scene.getActiveSegments())
        {
            int index = scene.indexOfSegment(segment);
            double time = segment.getCurrentTime();
            activeSegments.add(new SegmentSyncInfo(index, time));
        }
        previousSegments = new ArrayList<>();
        for (Segment segment : scene.previousSegments)
            previousSegments.add(scene.indexOfSegment(segment));
        // The store's map is held by reference, not copied here, so later changes to the scene's
        // user variables show in this snapshot.
        variables = scene.variableStore.userVariables;
    }

    public SyncState(Scene scene, PlaybackState playbackState, Segment currentSegment, boolean currentCompleted,
                     List<SegmentSyncInfo> activeSegments, List<Segment> previousSegments, Map<String, Object> variables) {

        creationDate = new Date();
        sceneID = scene.identifier;
        this.playbackState = playbackState;
        // indexOf gives -1 when currentSegment is not in scene.segments, so this constructor
        // stores -1 rather than leaving the field null.
        this.currentSegment = scene.segments.indexOf(currentSegment);
        this.currentCompleted = currentCompleted;
        this.activeSegments = activeSegments;
        this.previousSegments = new ArrayList<Integer>();
        if (previousSegments != null) {
            for (Segment s : previousSegments) {
                this.previousSegments.add(scene.segments.indexOf(s));
            }
        }
        // A null map becomes an empty one, so the snapshot always has a variables object to
        // encode.
        this.variables = variables == null ? new HashMap<String, Object>() : variables;
    }

    public SyncState(JSONCoder coder)
    {
        creationDate = coder.decodeDateForKey("crt");
        // A missing creation date falls back to a fixed 2001-01-01 UTC date, parsed with the
        // coder's own date format.
        if (creationDate == null) {
            try {
                creationDate = coder.getDateFormat().parse("2001-01-01T00:00:00Z");
            } catch (ParseException e) { throw new RuntimeException(); }
        }
        // A missing scene ID is replaced by a fresh random UUID rather than left null.
        sceneID = coder.decodeStringForKeyWithDefault("scn", UUID.randomUUID().toString());
        // A missing playback state is decoded from the value 0 through PlaybackState.fromInt.
        playbackState = PlaybackState.fromInt(coder.decodeIntForKeyWithDefault("ply", 0));

        // Unlike its neighbours, this key is read without a default, so the nullable field takes
        // whatever the coder returns for a missing key.
        currentSegment = coder.decodeIntForKey("cur");
        currentCompleted = coder.decodeBoolForKeyWithDefault("cmp", false);
        activeSegments = coder.decodeArrayOfType(SegmentSyncInfo.class, "act");
        // prv is read as generic numbers and converted with intValue, because JSON numbers may
        // come back as types other than Integer. The key must be present, because the list is
        // sized from it.
        List<Number> prevSegs = (List<Number>)coder.decodeValueForKey("prv");
        previousSegments = new ArrayList<>(prevSegs.size());
        for (Number n : prevSegs) previousSegments.add(n.intValue());
        variables = (Map<String, Object>)coder.decodeValueForKeyWithDefault("var", new HashMap<String, Object>());
    }

    public SyncState(Map<String, Object> jsonDictionary)
    {
        this(new JSONCoder(jsonDictionary));
    }

    public SyncState(String jsonString)
    {
        this(new JSONCoder(jsonString));
    }

    public String JSONString()
    {
        JSONCoder coder = new JSONCoder();
        encodeJSON(coder);
        return coder.JSONString(false); // compact output without whitespace
    }

    @Override
    public boolean isJSONIdentifiable() {
        return false;
    }

    @Override
    public void encodeJSON(JSONCoder coder) {
        coder.encodeDate(creationDate, "crt");
        coder.encodeString(sceneID, "scn");
        coder.encodeInt(playbackState.getValue(), "ply");

        coder.encodeInt(currentSegment, "cur");
        coder.encodeBool(currentCompleted, "cmp");
        coder.encodeArray(activeSegments, "act");
        // Previous segments go out through encodeValue as a plain list of integers, which is why
        // decoding reads them back as numbers.
        coder.encodeValue(previousSegments, "prv");
        coder.encodeValue(variables, "var");
    }

    public Map<String, Object> getJSONDictionary()
    {
        JSONCoder coder = new JSONCoder();
        encodeJSON(coder);
        return coder.getProperties();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        SyncState syncState = (SyncState) obj;

        if (currentCompleted != syncState.currentCompleted) return false;
        if (sceneID != null ? !sceneID.equals(syncState.sceneID) : syncState.sceneID != null)
            return false;
        if (playbackState != syncState.playbackState) return false;
        if (currentSegment != null ? !currentSegment.equals(syncState.currentSegment) : syncState.currentSegment != null)
            return false;
        if (activeSegments != null ? !activeSegments.equals(syncState.activeSegments) : syncState.activeSegments != null)
            return false;
        if (previousSegments != null ? !previousSegments.equals(syncState.previousSegments) : syncState.previousSegments != null)
            return false;
        return variables != null ? variables.equals(syncState.variables) : syncState.variables == null;
    }

    @Override
    public int hashCode() {
        int result = sceneID != null ? sceneID.hashCode() : 0;
        result = 31 * result + (playbackState != null ? playbackState.hashCode() : 0);
        result = 31 * result + (currentSegment != null ? currentSegment.hashCode() : 0);
        result = 31 * result + (currentCompleted ? 1 : 0);
        result = 31 * result + (activeSegments != null ? activeSegments.hashCode() : 0);
        result = 31 * result + (previousSegments != null ? previousSegments.hashCode() : 0);
        result = 31 * result + (variables != null ? variables.hashCode() : 0);
        return result;
    }
}
