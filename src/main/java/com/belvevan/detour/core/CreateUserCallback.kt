/*
 * Handles the server reply to a create-user request. On success it logs the new user in with the
 * supplied credentials, preferring email and password over a Facebook token, and then records
 * analytics events. The completion gets the created user together with any login error, so a
 * non-null user can arrive with an error. Events are logged right after the login starts, without
 * waiting for it to finish.
 */
package com.belvevan.detour.core

import android.content.Context
import android.util.Log

import com.belvevan.detour.apiclient.models.User
import com.belvevan.detour.apiclient.services.UserService
import com.belvevan.detour.service.EventService

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CreateUserCallback(
    val completion: (user: User?, error: UserClient.UserClientError?) -> Unit,
    val userParams: UserService.CreateUserParams,
    val context: Context?
) : Callback<User> {

    override fun onResponse(call: Call<User>?, response: Response<User>?) {
        val user = response?.body()
        // Each of these cases means there is no usable user, so the completion gets a null user
        // and no events are logged.
        if (response == null || !response.isSuccessful || user == null) {
            val error = UserClient.UserClientError.createApiError(response)
            Log.e(UserClient.TAG, error.message, error)
            completion.invoke(null, error)
            return
        }

        val startingTourCredits = user.tourCredits
        // A null starting credit count is treated as 0 for the referral difference below.
        val startingTourCreditsNotNil = startingTourCredits ?: 0

        val email = userParams.email
        val password = userParams.password
        val facebookAuthToken = userParams.facebookAuthToken
        val userIsAnonymous = user.isAnonymous
        var authMethod: String? = null

        // try email and password first , then facebook auth token
        if (email != null && !email.isNullOrBlank() && password != null && !password.isNullOrBlank()) {
            // An anonymous user created with email and password is tagged "none" in the event, not
            // "email".
            authMethod = if (userIsAnonymous) "none" else "email"
            UserClient.logInWithEmail(context, email, password) { error ->
                if (error != null) {
                    Log.e(UserClient.TAG, "User creation failed on login", error)
                }
                completion.invoke(user, error)
            }
        } else if (facebookAuthToken != null && !facebookAuthToken.isNullOrBlank()) {
            authMethod = "facebook"
            UserClient.logInWithFacebookToken(context, facebookAuthToken) { error ->
                if (error != null) {
                    Log.e(UserClient.TAG, "User creation failed on login", error)
                }
                completion.invoke(user, error)
            }
        } else {
            // no email password combo or facebook auth token, return the error
            completion.invoke(
                null,
                UserClient.UserClientError.ApiError("No user and password or facebook token supplied")
            )
        }

        // Events are logged for every successful response, including the branch with no
        // credentials, where authMethod is still null.
        val eventName =
            if (user.isAnonymous) "anonymous_account_created"
            else "account_created"
        val eventParams = JSONObject()
        eventParams.put("auth_method", authMethod)
        EventService.logEvent(eventName, eventParams)
        val signupReferralCode = UserClient.signupReferralCode

        // do not log a referral signup for an anonymous user
        if (signupReferralCode != null && !user.isAnonymous) {
            val endingTourCredits = user.tourCredits
            // The ending count minus the starting count; for example, a null start and 5 at the
            // end gives 5, and a null ending count gives 0.
            val tourCreditsReceived = endingTourCredits?.minus(startingTourCreditsNotNil) ?: 0
            val referralEventParams = JSONObject()
            referralEventParams.put("signup_referral_code", signupReferralCode)
            referralEventParams.put("tour_credits_received", tourCreditsReceived)
            EventService.logEvent("referral_signed_up", referralEventParams)
        }
    }

    override fun onFailure(call: Call<User>?, t: Throwable?) {
        completion.invoke(null, UserClient.UserClientError.ApiError(cause=t))
    }
}
