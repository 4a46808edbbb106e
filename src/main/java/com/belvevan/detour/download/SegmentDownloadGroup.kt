package com.belvevan.detour.download

import com.belvevan.engine.assetprovider.AssetProvider
import java.io.File
import java.net.URI

/**
 * A group of file download operations
 */
class SegmentDownloadGroup(
    /**
     * Names of all assets in this segment
     */
    val assetNames: List<String>,
    /**
     * The asset provider for this segment
     */
    val assetProvider: AssetProvider) {
    /**
     * File download operations
     */
    var operations: List<FileDownloadOperation> = mutableListOf()

    /**
     * Whether file downloads are complete
     */
    private var downloadComplete = false

    /**
     * Determines if all assets in a segment exist on disk.
     * @return `true` if downloads for this segment are complete
     */
    val isDownloadComplete: Boolean
        get() {
            // Only a positive result is cached. While it is incomplete, every read rechecks the
            // disk. Once it is true, it stays true until reset().
            if (!downloadComplete) {
                downloadComplete = true

                for (assetName in assetNames) {
                    val assetURI: URI? = assetProvider.URIForAsset(assetName)
                    // An asset with no local URI counts as not downloaded. The first missing asset
                    // ends the scan.
                    if (assetURI == null) {
                        downloadComplete = false
                        break
                    } else {
                        val assetFile = File(assetURI)
                        if (!assetFile.exists()) {
                            downloadComplete = false
                            break
                        }
                    }
                }
            }

            return downloadComplete
        }

    /**
     * Forces the next isDownloadComplete read to check the disk again.
     */
    fun reset() {
        downloadComplete = false
    }
}
