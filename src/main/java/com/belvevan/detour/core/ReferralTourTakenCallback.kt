/*
 * Handles the reply to reporting that a referred user took a tour. A success or a 4xx response
 * marks the referral step completed and clears the executing flag. Other failures pass the same
 * identifiers and retryCount to retryReferralTourTakenCall. A referral_tour_taken event is logged
 * only on success when a signup referral code is present.
 */
package com.belvevan.detour.core

import com.belvevan.detour.apiclient.models.Referral
import com.belvevan.detour.service.EventService

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ReferralTourTakenCallback(
    val tourIdentifier: String,
    val sessionIdentifier: String,
    val retryCount: Int
) : Callback<Referral> {

    override fun onResponse(call: Call<Referral>?, response: Response<Referral>?) {
        if (response == null || !response.isSuccessful) {
            val statusCode = response?.code()
            // For example, a 404 ends the flow, while a 500 or a null response goes to the retry
            // path, which leaves the executing flag set here.
            if (statusCode !=null && statusCode >= 400 && statusCode < 500) {
                // 4xx responses are not retried; the referral is marked as done
                UserClient.setReferralTourTakenCompleted()
                UserClient.isReferralTourTakenExecuting = false
                return
            }
            UserClient.retryReferralTourTakenCall(tourIdentifier, sessionIdentifier, retryCount)
            return
        }
        // The code is read before the completion call, so the event carries the value held when
        // the request succeeded.
        val code = UserClient.signupReferralCode
        UserClient.setReferralTourTakenCompleted()
        UserClient.isReferralTourTakenExecuting = false

        if (code != null) {
            val eventParams = JSONObject()
            eventParams.put("signup_referral_code", code)
            eventParams.put("referral_tour_id", tourIdentifier)
            eventParams.put("referral_session_id", sessionIdentifier)
            EventService.logEvent("referral_tour_taken", eventParams)
        }
    }

    override fun onFailure(call: Call<Referral>?, t: Throwable?) {
        UserClient.retryReferralTourTakenCall(tourIdentifier, sessionIdentifier, retryCount)
    }
}
