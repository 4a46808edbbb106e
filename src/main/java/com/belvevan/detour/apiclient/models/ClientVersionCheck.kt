/*
 * Models the server's update answer for this client version, keeping the raw string and exposing
 * it as an enum.
 */
package com.belvevan.detour.apiclient.models

import com.google.gson.annotations.SerializedName

data class ClientVersionCheck(@SerializedName("update") var updateRaw: String = "unknown") {
    enum class Update(val value: String) {
        UNKNOWN("unknown"),
        NONE("none"),
        OPTIONAL("optional"),
        REQUIRED("required")
    }

    /**
     * The match is case-sensitive, so anything unlisted, such as "REQUIRED" or "unknown", yields
     * UNKNOWN.
     */
    val update: Update
        get() = when (updateRaw) {
            "required" -> ClientVersionCheck.Update.REQUIRED
            "optional" -> ClientVersionCheck.Update.OPTIONAL
            "none" -> ClientVersionCheck.Update.NONE
            else -> ClientVersionCheck.Update.UNKNOWN
        }
}
