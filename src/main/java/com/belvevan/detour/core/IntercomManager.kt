/*
 * Wraps the Intercom SDK so the messenger registers a user once per sign-in and simply opens on
 * later calls. initialize must run first: it starts the SDK, restores the registration flag from
 * Prefs and subscribes to AppBus, so a logout event resets Intercom and clears the flag.
 */
package com.belvevan.detour.core

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.otto.Subscribe
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration

object IntercomManager {
    private val INTERCOM_MANAGER_SIGNED_UP_USER_KEY =
            "INTERCOM_MANAGER_SIGNED_UP_USER_KEY"
    /**
     * The setter writes every change to Prefs, so the flag survives restarts.
     */
    private var signedUpUser: Boolean = false
        set(value) {
            field = value
            Prefs.putBoolean(INTERCOM_MANAGER_SIGNED_UP_USER_KEY, field)
        }

    fun initialize(application: Application, apiKey: String, appId: String) {
        Intercom.initialize(application, apiKey, appId)
        signedUpUser = Prefs.getBoolean(INTERCOM_MANAGER_SIGNED_UP_USER_KEY, false)
        AppBus.get().register(this)
    }

    fun presentMessenger() {
        if (!signedUpUser) {
            val user = UserClient.currentUser
            val userId = user?.id
            val userEmail = user?.email

            // With both an id and an email, the user is registered with both. With only an id, the
            // user is registered by id alone. Without an id, the user is registered as
            // unidentified.
            if (userId != null && userEmail != null) {
                registerUser(userId, userEmail)
            } else if (userId != null) {
                registerUser(userId)
            } else {
                Intercom.client().registerUnidentifiedUser()
            }
            signedUpUser = true
            // After the first registration, the messenger opens 500 ms later on the main looper.
            // Calls made while the flag is set open it at once.
            Handler(Looper.getMainLooper()).postDelayed(
                    { Intercom.client().displayMessenger() },
                    500)
        } else {
            Intercom.client().displayMessenger()
        }
    }

    private fun registerUser(userId: String, userEmail: String? = null) {
        val verificationResponse = Registration.create().withUserId(userId)
        // A blank email is left off the registration.
        if (userEmail != null && !userEmail.isBlank()) {
            verificationResponse.withEmail(userEmail)
        }
        Intercom.client().registerIdentifiedUser(verificationResponse)
    }

    private fun onLogOut() {
        Intercom.client().reset()
        signedUpUser = false
    }

    @Subscribe
    fun onUserLoggedOut(event: UserClient.Event.UserLoggedOut) {
        onLogOut()
    }
}
