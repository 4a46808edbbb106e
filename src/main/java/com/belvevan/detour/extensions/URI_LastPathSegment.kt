package com.belvevan.detour.extensions

import java.net.URI

/**
 * Call form of the lastPathSegment property (URI_Extensions.kt) that some callers use.
 */
@JvmName("lastPathSegmentOf")
fun URI.getLastPathSegment(): String = lastPathSegment
