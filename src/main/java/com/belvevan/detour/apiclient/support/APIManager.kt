package com.belvevan.detour.apiclient.support

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.belvevan.detour.R
import com.belvevan.detour.apiclient.models.Contents
import com.belvevan.detour.apiclient.models.PathPoint
import com.belvevan.detour.apiclient.models.Publisher
import com.belvevan.detour.apiclient.models.RealmString
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.models.auth.AccessToken
import com.belvevan.detour.apiclient.models.auth.OAuthFacebookCredentialsData
import com.belvevan.detour.apiclient.models.auth.OAuthRefreshTokenData
import com.belvevan.detour.apiclient.models.auth.OAuthUsernamePasswordData
import com.belvevan.detour.apiclient.services.AuthService
import com.belvevan.detour.apiclient.services.CollectionService
import com.belvevan.detour.apiclient.services.DeviceService
import com.belvevan.detour.apiclient.services.MarketService
import com.belvevan.detour.apiclient.services.OwnershipService
import com.belvevan.detour.apiclient.services.TourService
import com.belvevan.detour.apiclient.services.UserService
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.pixplicity.easyprefs.library.Prefs
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * The REST API client. The services share one OkHttp client that sends the kept OAuth token as a
 * bearer header, refreshing the token first when it has expired. Callbacks run on the main thread.
 * The services are null until initialize.
 */
object APIManager {
    // Placeholders, like the other service keys.
    private const val CLIENT_ID = "YOUR_API_CLIENT_ID"
    private const val CLIENT_SECRET = "YOUR_API_CLIENT_SECRET"

    private const val ACCESS_TOKEN_PREF_KEY = "ACCESS_TOKEN_KEY"

    /**
     * RealmManager's model adapters, the API's own ones for tours and publishers, and ISO 8601
     * dates.
     */
    private val gson: Gson = GsonBuilder()
        .setExclusionStrategies(GsonRealmExclusionStrategy())
        .registerTypeAdapter(RealmString.type, RealmString.typeAdapter)
        .registerTypeAdapter(RealmString.listType, RealmString.listTypeAdapter)
        .registerTypeAdapter(PathPoint.listType, PathPoint.listTypeAdapter)
        .registerTypeAdapter(Contents::class.java, Contents.getTypeAdapter())
        .registerTypeAdapter(TourMetadata::class.java, TourMetadata.getTypeAdapter())
        .registerTypeAdapter(Publisher::class.java, Publisher.typeAdapter)
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        .create()

    private lateinit var authService: AuthService

    @Volatile
    private var accessToken: AccessToken? = null

    @get:JvmName("userServiceOrNull")
    var userService: UserService? = null
        private set

    @get:JvmName("tourServiceOrNull")
    var tourService: TourService? = null
        private set

    var collectionService: CollectionService? = null
        private set

    var deviceService: DeviceService? = null
        private set

    var ownershipService: OwnershipService? = null
        private set

    private var marketService: MarketService? = null

    fun getUserService(): UserService? = userService

    fun getTourService(): TourService? = tourService

    fun getMarketService(): MarketService? = marketService

    /**
     * The base URL is the api_base_url setting: the JVM property of that name, else the string
     * resource.
     */
    fun initialize(context: Context) {
        accessToken = Prefs.getString(ACCESS_TOKEN_PREF_KEY, null)?.let { gson.fromJson(it, AccessToken::class.java) }

        val mainThread = Handler(Looper.getMainLooper())
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("api_base_url") ?: context.getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .callbackExecutor { mainThread.post(it) }
            .build()
        // Token requests go without the token.
        authService = retrofit.create(AuthService::class.java)

        val client = OkHttpClient.Builder()
            .addInterceptor { chain -> chain.proceed(withToken(chain.request(), currentToken())) }
            .build()
        val authorized = retrofit.newBuilder().client(client).build()
        userService = authorized.create(UserService::class.java)
        tourService = authorized.create(TourService::class.java)
        collectionService = authorized.create(CollectionService::class.java)
        deviceService = authorized.create(DeviceService::class.java)
        ownershipService = authorized.create(OwnershipService::class.java)
        marketService = authorized.create(MarketService::class.java)
    }

    /**
     * Logs in with the password grant and keeps the token.
     */
    fun authenticate(email: String, password: String, handler: (AccessToken?, ApiError?) -> Unit) {
        requestToken(authService.getAccessToken(OAuthUsernamePasswordData(email, password, CLIENT_ID, CLIENT_SECRET)), handler)
    }

    /**
     * Logs in with the Facebook grant and keeps the token.
     */
    fun authenticateWithFacebookAuthToken(token: String, scope: String?, handler: (AccessToken?, ApiError?) -> Unit) {
        requestToken(authService.getAccessToken(OAuthFacebookCredentialsData(token, scope, CLIENT_ID, CLIENT_SECRET)), handler)
    }

    /**
     * Forgets the token, so later calls go without one.
     */
    fun logOut() {
        keep(null)
    }

    private fun requestToken(call: Call<AccessToken>, handler: (AccessToken?, ApiError?) -> Unit) {
        call.enqueue(object : Callback<AccessToken> {
            override fun onResponse(call: Call<AccessToken>, response: Response<AccessToken>) {
                val token = response.body()
                if (response.isSuccessful && token != null) {
                    keep(token)
                    handler(token, null)
                } else {
                    handler(null, errorFor(response))
                }
            }

            override fun onFailure(call: Call<AccessToken>, t: Throwable) {
                handler(null, ApiError.NetworkFailure(t))
            }
        })
    }

    private fun withToken(request: Request, token: AccessToken?): Request =
        if (token == null) request else request.newBuilder().header("Authorization", "Bearer ${token.accessToken}").build()

    /**
     * The kept token, refreshed first if it has expired.
     */
    private fun currentToken(): AccessToken? = synchronized(this) {
        accessToken?.let { if (it.isExpired) refresh(it) else it }
    }

    /**
     * Trades the refresh token for a new token and keeps it. A refusal forgets the token; a network
     * failure keeps it for a later try.
     */
    private fun refresh(token: AccessToken): AccessToken? {
        val refreshToken = token.refreshToken ?: return null
        val response = try {
            authService.refreshAccessToken(OAuthRefreshTokenData(refreshToken, CLIENT_ID, CLIENT_SECRET)).execute()
        } catch (e: IOException) {
            return null
        }
        val newToken = response.body()
        if (response.isSuccessful && newToken != null) {
            // A server may keep the refresh token and not send it again.
            newToken.refreshToken = newToken.refreshToken ?: refreshToken
            keep(newToken)
            return newToken
        }
        if (errorFor(response) is ApiError.Unauthorized) {
            keep(null)
        }
        return null
    }

    private fun keep(token: AccessToken?) = synchronized(this) {
        if (token != null && token.createdAt == null) {
            token.createdAt = System.currentTimeMillis() / 1000
        }
        accessToken = token
        if (token != null) {
            Prefs.putString(ACCESS_TOKEN_PREF_KEY, gson.toJson(token))
        } else {
            Prefs.remove(ACCESS_TOKEN_PREF_KEY)
        }
    }

    /**
     * A 401, or OAuth's invalid_grant (wrong credentials or refresh token), is Unauthorized.
     */
    private fun errorFor(response: Response<*>): ApiError {
        val body = response.errorBody()?.string()
        val oauthError = try {
            gson.fromJson(body, OAuthErrorBody::class.java)?.error
        } catch (e: JsonParseException) {
            null
        }
        return if (response.code() == 401 || oauthError == "invalid_grant") {
            ApiError.Unauthorized(body)
        } else {
            ApiError.ResponseFailed(response.code(), body)
        }
    }

    private class OAuthErrorBody(val error: String? = null)

    sealed class ApiError(message: String?, cause: Throwable? = null) : Exception(message, cause) {
        /**
         * The server refused the credentials or the token.
         */
        class Unauthorized(message: String?) : ApiError(message)

        class ResponseFailed(val code: Int, message: String?) : ApiError("HTTP $code: $message")

        class NetworkFailure(cause: Throwable) : ApiError(cause.message, cause)
    }
}
