package com.belvevan.detour.core

import android.content.Context
import android.util.Log
import com.belvevan.detour.apiclient.models.User
import com.belvevan.detour.iab.IabManager
import com.belvevan.detour.store.OwnershipStore
import com.belvevan.detour.utils.Constants
import com.pixplicity.easyprefs.library.Prefs

/**
 * Handle a refresh user call for an authenticated user.
 */
internal class RefreshAuthenticatedUserHandler constructor(
    private val completion: ((UserClient.UserClientError?) -> Unit)?,
    private val user: User,
    private val wasAnonymous: Boolean,
    private val hasInAppPurchase: Boolean,
    private val context: Context?
) : (UserClient.UserClientError?) -> Unit {

    override fun invoke(error: UserClient.UserClientError?) {
        // On error currentUser stays unchanged and no ownerships, device token or event are
        // processed.
        if (error != null) {
            // If there was as problem refreshing the current user, let's log it as an error, and
            // notify completion closure.
            Log.e(UserClient.TAG, "Log in failed on user refresh", error)
            completion?.invoke(error)
            return
        }

        // We can now overwrite in memory the currently authenticated user, with the fully
        // populated model.
        UserClient.currentUser = user

        // If we have migrated from an anonymous user account, and the current user has some form of
        // IAB purchase, then we need to refresh purchases, against this new authenticated user,
        // to associate ownership against the new account.
        val migrateToolsToAccount =
            !user.isAnonymous && wasAnonymous && hasInAppPurchase

        // Get ownership entitlements, then restore migrate IAB tools to account,
        // if required.
        OwnershipStore.loadOwnerships({
            // Runs in the loadOwnerships callback, so purchases are restored only after ownerships
            // load; activate and deactivate bracket the restore.
            if (migrateToolsToAccount) {
                IabManager.activate(context)
                IabManager.restorePurchases()
                IabManager.deactivate(context)
            }
        })

        // Register any device token that has already been saved from push notifications.
        val token = Prefs.getString(Constants.PUSH_NOTIFICATION_INSTANCE_TOKEN_KEY, null)
        // Re-sends only a token stored by an earlier successful registration; nothing is sent when
        // the key is absent.
        if (token != null) {
            UserClient.registerDeviceToken(token)
        }

        // All done! Notify completion handler and post a user logged in event.
        completion?.invoke(null)
        // The event is posted after completion has run.
        UserClient.postNotification(UserClient.Event.UserLoggedIn(user))
    }
}
