/*
 * Records, for one scene, its identifier and a downloaded flag per segment, and stores both in a
 * JSON coder under "scn" and "seg". A state can be built from a download job, which reads each
 * segment's flag from the job; from a bare scene, which has no flags; or from a coder, which fills
 * both fields from its keys. Equality and hashing use the identifier when both sides have one, and
 * fall back to the flag list otherwise.
 */
package com.belvevan.detour.download

import com.belvevan.engine.Scene
import com.belvevan.engine.json.JSONCoder
import com.belvevan.engine.json.JSONCoding
import java.util.UUID

/**
 * Holds encodable state for a scene
 */
class SceneDownloadState : JSONCoding {
    constructor(downloadJob: SceneDownloadJob) {
        sceneID = downloadJob.scene.identifier

        for (segment in downloadJob.scene.segments) {
            segments.add(downloadJob.isSegmentDownloaded(segment))
        }
    }

    constructor(scene: Scene) {
        sceneID = scene.identifier
    }

    constructor(json: JSONCoder) {
        // A missing "scn" key yields a fresh random UUID, so the decoded state will not match
        // another state by identifier.
        sceneID = json.decodeStringForKeyWithDefault("scn", UUID.randomUUID().toString())
        segments = json.decodeValueForKeyWithDefault("seg", mutableListOf<Boolean>()) as MutableList<Boolean>
    }

    companion object {
        fun fromJSONDictionary(JSONDictionary: Map<String, Any>): SceneDownloadState {
            val coder = JSONCoder(JSONDictionary)
            return SceneDownloadState(coder)
        }
    }

    private var sceneID: String?
    private var segments = mutableListOf<Boolean>()

    fun JSONDictionary(): Map<String, Any> {
        val coder = JSONCoder()
        encodeJSON(coder)
        return coder.JSONObject()
    }

    /**
     * Indexes past the recorded flags report false; with two flags stored, index 5 returns false.
     */
    fun isSegmentDownloadedAtIndex(index: Int): Boolean? {
        if (index < segments.size) {
            return segments[index]
        }
        return false
    }

    override fun isJSONIdentifiable(): Boolean {
        return false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as SceneDownloadState
        if (sceneID != null && that.sceneID != null) {
            return sceneID == that.sceneID
        }
        return segments == that.segments
    }

    override fun hashCode(): Int {
        var result = if (sceneID != null) sceneID.hashCode() else 0
        if (sceneID == null) result = 31 * result + segments.hashCode()
        return result
    }

    override fun encodeJSON(json: JSONCoder) {
        json.encodeString(sceneID, "scn")
        json.encodeValue(segments, "seg")
    }
}
