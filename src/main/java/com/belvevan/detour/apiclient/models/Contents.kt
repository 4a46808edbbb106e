/*
 * Stores a tour revision's content as a Realm object whose JSON parts stay as raw strings. The
 * Gson deserializer builds it from an API object, and assetMap later parses cdnAssets into
 * TourAsset entries keyed by file path.
 */
package com.belvevan.detour.apiclient.models

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.lang.reflect.Type

open class Contents(@PrimaryKey var revisionId: String = "",
                    var json: String? = null,
                    var assets: String? = null,
                    @SerializedName("content_url")
                    var contentUrl: String? = null,
                    @SerializedName("cdn_assets")
                    var cdnAssets: String? = null
) : RealmObject() {
    /**
     * Parses on every read with a fresh Gson, so each call returns new TourAsset objects; null
     * while cdnAssets is null.
     */
    val assetMap: Map<String, TourAsset>?
        get() = cdnAssets?.let {
            // The object's keys are the files' path/names
            val type = object : TypeToken<Map<String, TourAsset>>() {}.type
            val assets: Map<String, TourAsset>? = Gson().fromJson(cdnAssets, type)
            assets?.forEach {
                val filename: String = it.key
                val asset: TourAsset = it.value
                // The filename lives only in the map key, so it is copied onto each asset; for
                // example the key "img/a.jpg" sets that asset's filename to "img/a.jpg".
                asset.filename = filename
            }
            assets
        }

    companion object {
        /**
         * Implements a TypeAdapter that will convert API-returned [Contents] to a compatible class
         *
         * The json, assets and cdn_assets properties are kept as single Strings.
         * Then these Strings can be parsed after if needed.
         */
        fun getTypeAdapter(): JsonDeserializer<Contents> = object : JsonDeserializer<Contents> {
            override fun deserialize(element: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Contents? {
                return element?.let {
                    if (element.isJsonObject) {
                        val jsonObject = element.asJsonObject
                        // toString re-serializes the element as JSON text, so nested objects or
                        // arrays are kept whole as one string for later parsing.
                        val json = jsonObject["json"].toString()
                        val assets = jsonObject["assets"].toString()
                        // Unlike the other fields this takes the raw string value, and a missing
                        // or JSON null content_url becomes null.
                        val contentUrl = jsonObject["content_url"]?.takeIf { !it.isJsonNull }?.asString
                        val cdnAssets = jsonObject["cdn_assets"].toString()

                        Contents(json = json, assets = assets, contentUrl = contentUrl, cdnAssets = cdnAssets)
                    } else {
                        // A null or non-object element deserializes to null rather than throwing.
                        null
                    }
                }
            }
        }
    }
}
