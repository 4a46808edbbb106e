package com.belvevan.detour.apiclient.models.auth

import com.google.gson.annotations.SerializedName

/**
 * The fields every body sent to /v2/oauth/token carries: the grant and the app's client
 * credentials.
 */
open class OAuthData(
    @SerializedName("grant_type")
    val grantType: String,
    @SerializedName("client_id")
    val clientId: String,
    @SerializedName("client_secret")
    val clientSecret: String
)
