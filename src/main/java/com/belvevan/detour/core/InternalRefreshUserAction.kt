package com.belvevan.detour.core

import android.content.Context
import com.belvevan.detour.apiclient.models.User

/**
 * Handle refresh user callback from full refresh user API.
 *
 * Updates the saved user in preferences.
 */
internal class InternalRefreshUserAction(
    private val context: Context,
    private val user: User,
    private val completion: ((UserClient.UserClientError?) -> Unit)?
) : () -> Unit {

    override fun invoke() {
        // Saves currentUser rather than the passed user, and does so even when the refresh failed,
        // before completion runs.
        UserClient.refreshUser(context, user) { error ->
            UserClient.saveUserToPreferences(UserClient.currentUser)
            completion?.invoke(error)
        }
    }
}
