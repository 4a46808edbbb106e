/*
 * Stores a tour category as a Realm object filled from JSON whose snake_case keys map onto fields
 * through SerializedName, with its listings held in a RealmList. Defaults on every parameter give
 * the no-argument constructor Realm needs.
 */
package com.belvevan.detour.apiclient.models

import android.net.Uri

import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Category(@PrimaryKey open var id: String = "",
                    @SerializedName("tour_id")
                    open var tourId: String? = null,
                    open var tour: TourMetadata? = null,
                    open var name: String? = null,
                    @SerializedName("icon_url")
                    open var iconUrlString: String? = null,
                    @SerializedName("sort_order")
                    open var sortOrder: Int? = null,
                    open var localeRaw: String? = null,
                    open var description: String? = null,
                    open var listings: RealmList<Listing> = RealmList())
    : RealmObject() {

    /**
     * Parsed afresh on each read; null when no icon URL string is stored.
     */
    val iconUrl: Uri?
        get() = iconUrlString?.let { Uri.parse(it) }
}
