/*
 * Persists a tour action item in Realm, keyed by id, and exposes its stored icon and link strings
 * as parsed Uri values on demand.
 */
package com.belvevan.detour.apiclient.models

import android.net.Uri
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class TourActionItem(@PrimaryKey open var id: String? = null,
                          open var title: String = "",
                          @SerializedName("icon_url") open var iconUrlString: String? = null,
                          @SerializedName("url") open var urlString: String? = null,
                          @SerializedName("sort_order") open var sortOrder: Int? = null) : RealmObject() {

    /**
     * Parsed on every read rather than stored, and a null string gives null.
     */
    val iconUrl: Uri?
        get() {
            iconUrlString?.let {
                return Uri.parse(it)
            }
            return null
        }
    /**
     * Same null handling as iconUrl.
     */
    val url: Uri?
        get() {
            urlString?.let {
                return Uri.parse(it)
            }
            return null
        }
}
