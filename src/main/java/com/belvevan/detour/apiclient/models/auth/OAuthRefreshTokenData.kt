package com.belvevan.detour.apiclient.models.auth

import com.google.gson.annotations.SerializedName

/**
 * The refresh grant, which trades a refresh token for a new access token.
 */
class OAuthRefreshTokenData(
    @SerializedName("refresh_token")
    val refreshToken: String,
    clientId: String,
    clientSecret: String
) : OAuthData("refresh_token", clientId, clientSecret)
