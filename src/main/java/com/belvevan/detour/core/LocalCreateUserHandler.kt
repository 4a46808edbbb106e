/*
 * Creates or upgrades an account from a Facebook token and reports the outcome through
 * fromOptionalError.
 */
package com.belvevan.detour.core

import android.content.Context

import com.belvevan.detour.apiclient.models.User

internal class LocalCreateUserHandler(
    val context: Context?,
    val completion: ((result: UserClient.FacebookConnectResult) -> Unit)?
) : (String) -> Unit {

    override fun invoke(token: String) {
        val user = User(facebookAuthToken = token)
        val oldUser = UserClient.currentUser
        val oldUserWasAnonymous = oldUser?.isAnonymous ?: false
        // An anonymous current user keeps its id and is signed up in place; if there is no current
        // user, or it is not anonymous, a new user is created instead.
        if (oldUser != null && oldUserWasAnonymous) {
            user.id = oldUser.id
            UserClient.signUpUser(context, user, null) { error ->
                completion?.invoke(UserClient.FacebookConnectResult.fromOptionalError(error))
            }
        } else {
            UserClient.createUser(context, user, null) { _, error ->
                completion?.invoke(UserClient.FacebookConnectResult.fromOptionalError(error))
            }
        }
    }
}
