/*
 * Declares Retrofit HTTP calls for user accounts, password reset, per-tour play state and received
 * referrals, with nested data classes that Gson serializes as JSON request bodies using snake_case
 * keys from @SerializedName. Each method only builds a Call, which the caller must execute or
 * enqueue to send. Every userId path parameter defaults to the literal segment "me". Tour play
 * states are paged through limit and offset, defaulting to the first 500.
 */
package com.belvevan.detour.apiclient.services

import com.belvevan.detour.apiclient.models.Referral
import com.belvevan.detour.apiclient.models.TourPlayState
import com.belvevan.detour.apiclient.models.User
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.Date

/**
 * Exposes calls to /v2/users/
 */
interface UserService {

    // Supporting structs for creating and updating objects
    data class UpdateUserParams(val email: String? = null,
                                @SerializedName("first_name") val firstName: String? = null,
                                @SerializedName("last_name") val lastName: String? = null,
                                val password: String? = null,
                                @SerializedName("facebook_auth_token") val facebookAuthToken: String? = null,
                                val zip: String? = null,
                                @SerializedName("tour_credits") val tourCredits: Int? = null)
    /**
     * Shares the profile fields of UpdateUserParams but swaps tour_credits for three utm_ fields;
     * every field defaults to null, so callers set only what they have.
     */
    data class CreateUserParams(val email: String? = null,
                                @SerializedName("first_name") val firstName: String? = null,
                                @SerializedName("last_name") val lastName: String? = null,
                                val password: String? = null,
                                @SerializedName("facebook_auth_token") val facebookAuthToken: String? = null,
                                val zip: String? = null,
                                @SerializedName("utm_source") val utmSource: String? = null,
                                @SerializedName("utm_medium") val utmMedium: String? = null,
                                @SerializedName("utm_campaign") val utmCampaign: String? = null)
    /**
     * All three fields are non-null with no defaults, so every referral update must carry a
     * status, a tour_id and a session_id.
     */
    data class UpdateReferralParams(val status: String,
                                    @SerializedName("tour_id")val tourId: String,
                                    @SerializedName("session_id")val sessionId: String)
    /**
     * Request body carrying only the email.
     */
    data class ResetPasswordParams(val email: String)

    /**
     * Creates a new user
     */
    @POST("/v2/users")
    fun createUser(@Query("referral_code") referralCode: String? = null, @Query("device_id") deviceId: String? = null, @Body user: CreateUserParams): Call<User>

    /**
     * Retrieves the currently authenticated user's info
     */
    @GET("/v2/users/{userId}")
    fun getCurrentUser(@Path("userId") userId: String = "me"): Call<User>

    /**
     * Updates the current user's info
     */
    @PUT("/v2/users/{userId}")
    fun updateUser(@Path("userId") userId: String = "me", @Query("referral_code") referralCode: String? = null, @Query("device_id") deviceId: String? = null, @Body user: UpdateUserParams): Call<User>

    /**
     * The response body is typed as Any, so no model class is bound to it.
     */
    @POST("/v2/users/reset_password")
    fun resetPassword(@Body params: ResetPasswordParams): Call<Any>

    /**
     * The Date() default is evaluated when this object is constructed, so started_at records
     * creation time rather than send time; passing null explicitly is still allowed.
     */
    data class UpdateTourPlayStateParams(@SerializedName("started_at") val startedAt: Date? = Date(), @SerializedName("is_complete") val isComplete: Boolean = false)

    /**
     * Retrieves the user play state for every tour
     */
    @GET("/v2/users/{userId}/tour_play_states")
    fun getTourPlayStates(@Path("userId") userId: String = "me", @Query("limit") limit: Int = 500, @Query("offset") offset: Int = 0): Call<List<TourPlayState>>

    /**
     * tourId has no default but follows the defaulted userId, so callers name it, e.g.
     * updateTourPlayState(tourId = "t1", params = p) sends PUT /v2/users/me/tour_play_states/t1.
     */
    @PUT("/v2/users/{userId}/tour_play_states/{tourId}")
    fun updateTourPlayState(@Path("userId") userId: String = "me", @Path("tourId") tourId: String, @Body params: UpdateTourPlayStateParams): Call<TourPlayState>

    /**
     * Sends UpdateReferralParams to the user's received referrals and parses the reply as a single
     * Referral.
     */
    @PUT("/v2/users/{userId}/referrals/received")
    fun updateSignupReferrals(@Path("userId") userId: String = "me", @Body params: UpdateReferralParams): Call<Referral>

}
