/*
 * Forwards Firebase token refreshes to RegistrationIntentService and hands incoming push payloads
 * to Intercom when they are Intercom pushes.
 */
package com.belvevan.detour.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import io.intercom.android.sdk.push.IntercomPushClient

class DetourFcmListenerService : FirebaseMessagingService() {

    companion object {
        /**
         * One client in the companion object is shared by every instance of the service.
         */
        private val intercomPushClient = IntercomPushClient()
    }

    override fun onNewToken(token: String) {
        startService(RegistrationIntentService.getIntent(this, token))
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val rawData = remoteMessage.data

        // Pushes that are not from Intercom are ignored.
        if (intercomPushClient.isIntercomPush(rawData)) {
            intercomPushClient.handlePush(application, rawData)
        }
    }

}
