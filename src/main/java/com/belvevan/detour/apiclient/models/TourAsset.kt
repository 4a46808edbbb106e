/*
 * Describes a tour asset by name, byte size and URL string, and turns that URL into a java.net.URI
 * for download.
 */
package com.belvevan.detour.apiclient.models

import android.net.Uri
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.imgixImage
import java.net.URI

class TourAsset(var filename: String? = null,
                var size: Long = 0,
                var url: String? = null) {
    // Imgix-hosted assets are requested as a 1280x720 JPEG instead of their original query.
    val remoteURI: URI?
        get() {
            url?.let { assetUrlString ->
                return if(assetUrlString.contains("imgix")) {
                    val assetUrl = Uri.parse(assetUrlString)
                    val modifiedUrl = imgixImage(assetUrl.buildUpon()
                            .clearQuery()
                            .build(), 1280, 720, ImgixFormat.JPEG)
                    URI(modifiedUrl.toString())
                } else {
                    // URI throws URISyntaxException if the string is malformed.
                    URI(assetUrlString)
                }
            }
            return null

        }
}
