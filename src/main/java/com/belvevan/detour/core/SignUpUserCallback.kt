/*
 * Handles the sign-up response. On success it merges the server's user into the local one, then
 * starts a login with email and password, or else with the Facebook token. It also logs analytics
 * events. On success, completion is only reached through the login call it hands over to.
 */
package com.belvevan.detour.core

import android.content.Context
import android.util.Log
import com.belvevan.detour.apiclient.models.User
import com.belvevan.detour.service.EventService
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handle user sign up.
 */
class SignUpUserCallback internal constructor(
    private val completion: ((UserClient.UserClientError?) -> Unit)?,
    private val user: User,
    private val password: String?,
    private val context: Context?
) : Callback<User> {

    override fun onResponse(call: Call<User>?, response: Response<User>?) {
        val updatedUser = response?.body()
        if (response?.isSuccessful != true || updatedUser == null) {
            val err = UserClient.UserClientError.createApiError(response)
            Log.e(UserClient.TAG, "User update failed", err)
            completion?.invoke(err)
            return
        }

        // Read before updateFromUser so the credits granted by sign-up can be worked out; null
        // counts as 0.
        val previousTourCredits = user.tourCredits ?: 0

        // Update current user state
        user.updateFromUser(updatedUser)

        // Now log in
        val email = user.email
        val currentPassword = password
        val facebookAuthToken = user.facebookAuthToken

        // Email login wins when both credential sets are present.
        if (!email.isNullOrBlank() && !currentPassword.isNullOrBlank()) {
            UserClient.logInWithEmail(context, email, currentPassword, completion)
        } else if (!facebookAuthToken.isNullOrBlank()) {
            UserClient.logInWithFacebookToken(context, facebookAuthToken, completion)
        }

        // Logged whether or not a login was started above.
        EventService.logEvent("account_created")

        // If a referral code was used during signup, log that event.
        val signupReferralCode = UserClient.signupReferralCode
        if (signupReferralCode != null) {
            // Example: 0 credits before and 3 after gives 3 received; a null count after the
            // update reports 0.
            val tourCreditsReceived = if (user.tourCredits != null) {
                user.tourCredits!! - previousTourCredits
            } else {
                0
            }

            val eventData = JSONObject()
            eventData.put("signup_referral_code", signupReferralCode)
            eventData.put("tour_credits_received", tourCreditsReceived)

            EventService.logEvent("referral_signed_up", eventData)
        }
    }

    /**
     * Unlike a failed response, a transport failure is passed on without being logged.
     */
    override fun onFailure(call: Call<User>?, t: Throwable?) {
        completion?.invoke(UserClient.UserClientError.ApiError(cause = t))
    }
}
