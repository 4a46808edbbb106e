package com.belvevan.detour.extensions

import android.net.Uri

/** Returns the URL of the given image, at the specified height and optional width, accounting for
 * the standard Detour 2x retina multiplier, or null if the URL is null.
 */
fun imgixImage(uri: Uri?, height: Float, width: Float? = null, format: ImgixFormat): Uri? = imgixImage(uri, height.toInt(), width?.toInt(), format)

/**
 * Height and width are given in points. dpr=2 asks the service for twice as many pixels.
 */
fun imgixImage(uri: Uri?, height: Int, width: Int? = null, format: ImgixFormat): Uri?
{
    if (uri == null)
        return null

    val urlBuilder = uri.buildUpon()
        .appendQueryParameter("h", "$height")
        .appendQueryParameter("fit", "crop")
        .appendQueryParameter("crop", "edges")
        .appendQueryParameter("dpr", "2") /* Double pixel density for retina */

    if (width != null)
        urlBuilder.appendQueryParameter("w", "$width")

    // A .jpg or .jpeg path is re-encoded at quality 80 even when format is ANY.
    if (format == ImgixFormat.JPEG || isJPEGImageExtension(uri)) {
        urlBuilder.appendQueryParameter("fm", "jpg")
        urlBuilder.appendQueryParameter("q", "80")
    }

    return urlBuilder.build()
}

/**
 * Returns the URL of a png logo accounting for the standard Detour 2x retina multiplier, with a width of
 * width, or null if the URL is null.
 */
fun imgixLogo(uri: Uri?, width: Int): Uri?
{
    if (uri == null)
        return null

    // Logos are always png with fit=clip, so transparency is kept and nothing is cropped.
    val urlBuilder = uri.buildUpon()
        .appendQueryParameter("dpr", "2")
        .appendQueryParameter("fm", "png")
        .appendQueryParameter("fit", "clip")
        .appendQueryParameter("w", "$width")

    return urlBuilder.build()
}

/**
 * Only the last path segment's extension counts, compared case-insensitively; a URI with no path
 * segments makes last() throw.
 */
private fun isJPEGImageExtension(uri: Uri): Boolean = uri.pathSegments.last().substringAfterLast('.').toLowerCase().let { it == "jpg" || it == "jpeg" }
