package com.belvevan.detour.download

import com.belvevan.detour.apiclient.models.TourAsset
import com.belvevan.detour.extensions.getLastPathSegment
import com.belvevan.engine.assetprovider.AssetProvider
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * An asset provider which manages downloaded assets within a directory
 */
class TourAssetProvider(
    /**
     * The top-level directory of all local file paths
     */
    val directoryURI: URI,
    /**
     * Set of assets that can be provided
     */
    val assets: Set<TourAsset>) : AssetProvider {

    /**
     * Map of asset filenames to assets
     */
    val assetDictionary: Map<String, TourAsset> by lazy {
        // Assets without a filename are skipped. If two share a filename, toMap keeps the later
        // one.
        assets.mapNotNull {
            it.filename?.let { filename ->
                filename to it
            }
        }.toMap()
    }

    /**
     * Returns the asset's original source, from the server.
     */
    fun remoteURIForAsset(name: String): URI? {
        return assetDictionary[name]?.remoteURI
    }

    /**
     * Returns all asset URIs
     */
    fun allAssetURIs(): Set<URI> {
        val keys = assets.mapNotNull { it.filename }
        // Names with no local URI are dropped. The set merges assets that map to the same file.
        return keys.mapNotNull { URIForAsset(it) }.toSet()
    }

    /**
     * @param name The name of the asset
     * @return Returns the local URI of the given asset name
     */
    override fun URIForAsset(name: String): URI? {
        // The local name comes from the last path segment of the remote URI, not from the asset
        // name. Returns null for an unknown name or a missing remoteURI.
        return assetDictionary[name]?.remoteURI?.let { remoteURI ->
            directoryURI.resolve(URLEncoder.encode(remoteURI.getLastPathSegment(), StandardCharsets.UTF_8.name()))
        }
    }
}
