/*
 * Builds Publisher records from API JSON through a Gson deserializer. It keeps the id and name and
 * picks the logo URL from the media_assets array with MediaAsset.assetForUsage.
 */
package com.belvevan.detour.apiclient.models

import android.net.Uri
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.lang.reflect.Type

open class Publisher(
    @PrimaryKey var id: String = "",
    @Required var name: String = "",
    var logoURLString: String? = null): RealmObject() {

    companion object {
        val typeAdapter: JsonDeserializer<Publisher>
            get() {
                return JsonDeserializer {element: JsonElement?, _: Type?, context: JsonDeserializationContext? ->
                    if (element == null || !element.isJsonObject) {
                        return@JsonDeserializer null
                    }

                    val `object` = element.asJsonObject
                    // A missing id or name becomes an empty string instead of failing.
                    val id: String = `object`.get("id")?.asString ?: ""
                    val name: String = `object`.get("name")?.asString ?: ""
                    // A missing media_assets key gives no assets.
                    val mediaAssets = `object`.getAsJsonArray("media_assets")?.map {
                        context?.deserialize<MediaAsset>(it, MediaAsset::class.java)
                    }.orEmpty().filterNotNull()

                    val mediaAsset = MediaAsset.assetForUsage(mediaAssets, MediaAsset.Usage.VENDOR_LOGO, MediaAsset.AssetType.IMAGE)
                    val logoURLString: String? = mediaAsset?.url

                    Publisher(id, name, logoURLString)
                }
            }
    }

    val logoUri: Uri?
        get() = logoURLString?.run { Uri.parse(this) }
}
