/*
 * Copies each key of another JSON object into this one, overwriting any duplicate keys.
 */
package com.belvevan.detour.extensions

import org.json.JSONObject

fun JSONObject.merge(json: JSONObject)
{
    json.keys().forEach {
        this.put(it, json.get(it))
    }
}
