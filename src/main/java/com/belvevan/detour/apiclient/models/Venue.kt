package com.belvevan.detour.apiclient.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A building a tour takes place in, with the position and heading of its indoor model. The fields
 * are those of the Realm schema in ModelMigration.
 */
open class Venue(
    @PrimaryKey var id: String = "",
    var name: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var orientation: Double? = null,
    @SerializedName("model_url") var modelUrl: String? = null
) : RealmObject()
