/*
 * Converts between java.net.URI and android.net.Uri through their string forms, and appends path
 * components to a URI.
 */
package com.belvevan.detour.extensions

import android.net.Uri
import java.net.URI
import java.net.URISyntaxException

val URI.lastPathSegment: String
  get() = Uri.parse(this.toString()).lastPathSegment

fun URI.appendingPathComponent(component: String, isDirectory: Boolean): URI {
  val baseString = if (this.toString().endsWith("/")) this.toString().removeSuffix("/") else this.toString()
  val compPrefixRemoved = if (component.startsWith("/")) component.removePrefix("/") else component
  val compFinal = if (!compPrefixRemoved.endsWith("/") && isDirectory) "$compPrefixRemoved/" else compPrefixRemoved
  return URI("$baseString/$compFinal")
}

@Throws(URISyntaxException::class)
fun Uri.toURI(): URI {
  return URI(this.toString())
}
