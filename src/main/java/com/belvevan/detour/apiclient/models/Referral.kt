/*
 * Describes a referral record decoded from JSON, with annotations mapping the server's snake_case
 * keys onto camelCase properties.
 */
package com.belvevan.detour.apiclient.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Each property has a default, so a missing key leaves null, except statusRaw, which keeps
 * "unknown".
 */
data class Referral(
        val id: String? = null,
        @SerializedName("created_at")
        val createdAt: Date? = null,
        @SerializedName("status")
        val statusRaw: String? = "unknown",
        @SerializedName("sender_name")
        val senderName: String? = null,
        @SerializedName("receiver_name")
        val receiverName: String? = null,
        @SerializedName("device_id")
        val deviceId: String? = null,
        @SerializedName("tour_id")
        val tourId: String? = null,
        @SerializedName("session_id")
        val sessionId: String? = null
)
