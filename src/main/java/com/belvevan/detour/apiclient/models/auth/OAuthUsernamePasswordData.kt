package com.belvevan.detour.apiclient.models.auth

import com.google.gson.annotations.SerializedName

/**
 * The password grant; the username is the account's email address.
 */
class OAuthUsernamePasswordData(
    @SerializedName("username")
    val username: String,
    @SerializedName("password")
    val password: String,
    clientId: String,
    clientSecret: String
) : OAuthData("password", clientId, clientSecret)
