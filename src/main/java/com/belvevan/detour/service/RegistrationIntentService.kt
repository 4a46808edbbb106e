/*
 * Passes a push token to the app's backend and to Intercom on a worker thread. getIntent stores
 * the token under TOKEN_KEY, and onHandleIntent reads it back and registers it with UserClient and
 * the shared IntercomPushClient.
 */
package com.belvevan.detour.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.belvevan.detour.core.UserClient
import io.intercom.android.sdk.push.IntercomPushClient

class RegistrationIntentService : IntentService(TAG) {

    companion object {
        private val TAG = RegistrationIntentService::class.java!!.getSimpleName()
        private val TOKEN_KEY = "TOKEN_KEY"
        private val intercomPushClient = IntercomPushClient()

        fun getIntent(context: Context, token: String?): Intent {
            val intent = Intent(context, RegistrationIntentService::class.java)
            intent.putExtra(TOKEN_KEY, token)
            return intent
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        val token = intent?.getStringExtra(TOKEN_KEY)
        // If the intent or the token is missing, both registrations are skipped.
        token?.let {
            sendRegistrationToServer(it)
            intercomPushClient.sendTokenToIntercom(application, it)
        }

    }

    private fun sendRegistrationToServer(token: String) {
        // A logged-out user gets no backend registration, but Intercom still receives the token.
        if (UserClient.isLoggedIn) {
            UserClient.registerDeviceToken(token)
        }
    }

}
