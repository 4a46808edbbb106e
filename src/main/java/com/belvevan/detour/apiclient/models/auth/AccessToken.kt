package com.belvevan.detour.apiclient.models.auth

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * An OAuth token from /v2/oauth/token. created_at and expires_in are in seconds; a token without
 * expires_in does not expire.
 */
class AccessToken(
    @SerializedName("access_token")
    val accessToken: String = "",
    @SerializedName("token_type")
    val tokenType: String? = null,
    @SerializedName("refresh_token")
    var refreshToken: String? = null,
    @SerializedName("expires_in")
    val expiresIn: Long? = null,
    @SerializedName("created_at")
    var createdAt: Long? = null
) {
    val expiresAt: Date?
        get() = expiresIn?.let { Date(((createdAt ?: 0L) + it) * 1000L) }

    val isExpired: Boolean
        get() = expiresAt?.before(Date()) ?: false
}
