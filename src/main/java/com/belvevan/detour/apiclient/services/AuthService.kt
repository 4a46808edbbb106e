/*
 * Declares the Retrofit calls that post a credentials body to one token endpoint and get back an
 * AccessToken; each returns an unexecuted Call that the caller must execute or enqueue.
 */
package com.belvevan.detour.apiclient.services

import com.belvevan.detour.apiclient.models.auth.AccessToken
import com.belvevan.detour.apiclient.models.auth.OAuthFacebookCredentialsData
import com.belvevan.detour.apiclient.models.auth.OAuthRefreshTokenData
import com.belvevan.detour.apiclient.models.auth.OAuthUsernamePasswordData

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthService {

    @POST("/v2/oauth/token")
    fun getAccessToken(@Body authData: OAuthUsernamePasswordData): Call<AccessToken>

    /**
     * This uses the same path as the password overload. Kotlin picks the overload by argument
     * type, and the JSON body is whatever Gson writes for that class.
     */
    @POST("/v2/oauth/token")
    fun getAccessToken(@Body authData: OAuthFacebookCredentialsData): Call<AccessToken>

    @POST("/v2/oauth/token")
    fun refreshAccessToken(@Body authData: OAuthRefreshTokenData): Call<AccessToken>
}
