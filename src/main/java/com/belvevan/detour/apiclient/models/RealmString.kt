/*
 * Wraps one string as a Realm object keyed by that string, and gives Gson the type tokens and
 * adapters to read one value or to read and write a RealmList of them. The single-value
 * deserializer and the list adapter accept different input shapes.
 */
package com.belvevan.detour.apiclient.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Type

/**
 * Because value is the primary key, equal strings map to the same Realm row.
 */
open class RealmString(@PrimaryKey var value: String = "") : RealmObject() {
    companion object {
        val type: Type
            get() {
                return object : TypeToken<RealmString>() {
                }.type
            }

        val typeAdapter: JsonDeserializer<RealmString>
            get() {
                return JsonDeserializer { element: JsonElement?, type: Type?, context: JsonDeserializationContext? ->
                    if (element == null) {
                        return@JsonDeserializer null
                    }
                    // A primitive keeps its string form, e.g. the number 5 becomes "5". An object
                    // or array is stored as its JSON text, e.g. {"a":1} becomes the string
                    // {"a":1}, and a JSON null becomes the text null.
                    val rawValue: String = if (element.isJsonPrimitive) element.asString else element.toString()

                    return@JsonDeserializer RealmString(rawValue)
                }
            }

        val listType: Type
            get() {
                return object : TypeToken<RealmList<RealmString>>() {
                }.type
            }

        val listTypeAdapter: TypeAdapter<RealmList<RealmString>>
            get() {
                // Writes a plain JSON array of strings. On read it accepts string or number
                // elements but throws on an object or array element, unlike the single-value
                // deserializer.
                return object : TypeAdapter<RealmList<RealmString>>() {
                    override fun write(out: JsonWriter, value: RealmList<RealmString>) {
                        out.beginArray()
                        for (string in value) {
                            out.value(string.value)
                        }
                        out.endArray()
                    }

                    override fun read(`in`: JsonReader): RealmList<RealmString> {
                        val realmList = RealmList<RealmString>()
                        `in`.beginArray()
                        while (`in`.hasNext()) {
                            val string: String = `in`.nextString()
                            val realmString = RealmString(string)
                            realmList.add(realmString)
                        }
                        `in`.endArray()
                        return realmList
                    }
                }
            }
    }
}
