/*
 * Wraps a persisted tour revision and derives from it an engine Tour, an asset provider and a
 * download state. The Tour and provider are built lazily by companion functions and cached in maps
 * keyed by revision id, so every instance with the same id shares them. Building a Tour first
 * obtains the provider, because each scene is handed that provider. Offline status walks every
 * asset name used by the Tour's components and checks that each resolves through the provider to a
 * file on disk.
 */
package com.belvevan.detour.apiclient.models

import android.location.Location
import android.util.Log
import com.belvevan.detour.download.MediaFileManager
import com.belvevan.detour.download.TourAssetProvider
import com.belvevan.engine.Tour
import com.belvevan.engine.assetprovider.AssetConsumer
import com.belvevan.engine.assetprovider.AssetProvider
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.File
import java.net.URI
import java.util.Date

@Suppress("MemberVisibilityCanBePrivate")
open class TourRevision(
    @PrimaryKey
    var id: String = "",
    @SerializedName("revision_number")
    var revisionNumber: Int = 0,
    var message: String? = null,
    @SerializedName("tags")
    var tagsRaw: RealmList<RealmString> = RealmList(),
    @SerializedName("bundle_version")
    var bundleVersion: String = "",
    @SerializedName("engine_version")
    @Ignore // not part of Realm data
    @Deprecated("Mirrors bundleVersion")
    var engineVersion: String? = null,
    @SerializedName("path_points")
    var pathPointsRaw: RealmList<PathPoint> = RealmList(),
    @SerializedName("created_at")
    var createdAt: Date? = null,
    @SerializedName("start_address")
    var startAddress: String? = null,
    @SerializedName("scene_count")
    var sceneCount: Int = 1,
    @SerializedName("default_scene_analysis")
    var defaultSceneAnalysis: SceneAnalysis? = null,
    var metadata: TourMetadata? = null,
    @Suppress("MemberVisibilityCanBePrivate")
    var contents: Contents? = null
) : RealmObject() {
    /**
     * Tag checks are exact string matches against the flattened tagsRaw values.
     */
    val isPublished : Boolean get() = tags.contains("published")
    val isTesting: Boolean get() = tags.contains("testing")
    /**
     * The first stored path point gives the start; with no points this is null.
     */
    val startLocation: Location? get() = pathPointsRaw.firstOrNull()?.location

    /**
     * Contents count as present only once their CDN asset data exists, not just the Contents
     * object.
     */
    val hasContents : Boolean get() = contents?.cdnAssets != null
    /**
     * Falls back to 0.0 when no default scene analysis is stored.
     */
    val duration: Double
        get() = defaultSceneAnalysis?.estDuration ?: 0.0

    enum class DownloadState {
        NO_CONTENTS, ONLY_CONTENTS, CONTENTS_AND_FILES
    }

    val downloadState: DownloadState
        get() {
            // Checked in order: a revision with contents but one missing media file reports
            // ONLY_CONTENTS.
            return when {
                !hasContents ->
                    DownloadState.NO_CONTENTS
                !isOffline ->
                    DownloadState.ONLY_CONTENTS
                else ->
                    DownloadState.CONTENTS_AND_FILES
            }
        }

    val isOffline: Boolean
        get() {
            // Multi-scene revisions are never reported offline, whatever files exist.
            if (isMultiScene) {
                return false
            }

            // Without contents no Tour can be built, so the revision counts as not offline.
            val tour = tourObject ?: return false

            // Names are gathered from AssetConsumer components in every segment of every scene and
            // deduplicated, so a shared asset is checked once.
            val assetNames: HashSet<String> = tour.scenes
                .flatMap { scene ->
                    scene.segments.flatMap { segment ->
                        segment.components.filterIsInstance<AssetConsumer>()
                    }
                }
                .flatMap {
                    it.assetNames.toList()
                }
                .toHashSet()

            val assetProvider = this.assetProvider
            // Any unresolved or absent file ends the check; an empty name set yields true.
            for (name in assetNames) {
                val uri: URI? = assetProvider.URIForAsset(name)
                if (uri == null) {
                    Log.e(TAG, "File URI is null for $name")
                    return false
                }
                if (!File(uri).exists())
                    return false
            }
            return true
        }

    val tags: List<String>
        get() = tagsRaw.map { it.value }

    val isMultiScene: Boolean
        get() = sceneCount > 1

    val tourObject: Tour?
        get() {
            return TourRevision.tourForRevision(this)
        }

    val assetProvider: TourAssetProvider
        get() {
            return TourRevision.assetProviderForRevision(this)
        }

    companion object {
        private const val TAG = "TourRevision"

        /**
         * Entries are keyed by revision id and nothing here removes them, so later changes to
         * contents are not reflected.
         */
        private val tourMap = mutableMapOf<String, Tour?>()
        private val assetProviderMap = mutableMapOf<String, TourAssetProvider>()

        private fun tourForRevision(tourRevision: TourRevision) : Tour? {
            // A cached null also fails this test, so a revision without contents retries creation
            // on each access.
            if (tourMap[tourRevision.id] == null) {
                tourMap[tourRevision.id] = createTourObject(tourRevision)
            }

            return tourMap[tourRevision.id]
        }

        private fun assetProviderForRevision(tourRevision: TourRevision) : TourAssetProvider {
            if (assetProviderMap[tourRevision.id] == null) {
                assetProviderMap[tourRevision.id] = createAssetProvider(tourRevision)
            }

            // The entry was stored just above when absent, so the assertion holds.
            return assetProviderMap[tourRevision.id]!!
        }

        private fun createTourObject(tourRevision: TourRevision) : Tour? {
            Log.d(TAG, "createTourObject: Called ${tourRevision.metadata?.name}")
            return tourRevision.contents?.let {
                val tour = Tour(it.json)
                Log.d(TAG, "createTourObject: Tour object created")

                for (scene in tour.scenes) {
                    // Reading assetProvider here creates or reuses the cached provider before the
                    // scenes receive it.
                    scene.assetProvider = (tourRevision.assetProvider as AssetProvider)
                }
                Log.d(TAG, "createTourObject: Asset provider assigned to scenes")

                tour
            }
        }

        private fun createAssetProvider(revision: TourRevision) : TourAssetProvider {
            Log.d(TAG, "createAssetProvider: Called ${revision.metadata?.name}")
            // Without contents the provider gets an empty asset set.
            val assets = revision.contents?.assetMap?.values?.toSet() ?: setOf<TourAsset>()
            Log.d(TAG, "createAssetProvider: Asset map created with size ${assets.size}")

            // When metadata gives no media directory, a directory named after the revision id is
            // used instead.
            val directoryURI = revision.metadata?.mediaDirectoryURI
                ?: run {
                    Log.wtf(TAG, "No metadata associated with revision ${revision.id}")
                    MediaFileManager.URIForDirectoryName(revision.id)
                }
            return TourAssetProvider(directoryURI, assets)
        }
    }
}
