/*
 * A token-request body holding a Facebook auth token and optional scope, passing "facebook" and
 * client credentials up to OAuthData.
 */
package com.belvevan.detour.apiclient.models.auth

import com.google.gson.annotations.SerializedName

class OAuthFacebookCredentialsData(
    @SerializedName("auth_token")
    val authToken: String,
    @SerializedName("scope")
    val scope: String?,
    clientId: String,
    clientSecret: String
) : OAuthData("facebook", clientId, clientSecret)
