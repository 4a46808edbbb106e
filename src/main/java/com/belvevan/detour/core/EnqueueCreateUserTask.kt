/*
 * Runs one user creation at a time: the shared semaphore is taken before the request and released
 * on the handler's thread after the completion runs.
 */
package com.belvevan.detour.core

import android.content.Context
import android.os.Handler

import com.belvevan.detour.apiclient.models.User

internal class EnqueueCreateUserTask(
    val context: Context?,
    val user: User,
    val password: String?,
    val handler: Handler,
    val completion: ((user: User?, error: UserClient.UserClientError?) -> Unit)?
) : () -> Unit {

    override fun invoke() {
        // This blocks until an earlier task's posted release runs, so it must not run on the
        // handler's own thread while another creation is pending.
        UserClient.createUserSemaphore.acquire()
        UserClient.executeCreateUser(context, user, password) { user, error ->
            handler.post {
                completion?.invoke(user, error)
                UserClient.createUserSemaphore.release()
            }
        }
    }
}
