/*
 * Turns a launch Uri or a Branch session result into events posted on AppBus, or into an acquire
 * task for ACQUIRE links. initialize must run first: it picks the live or test cookie-matching
 * host, starts Branch and reloads the stored UTM session id and ref. searchForDeepLink tries the
 * app's own Uri format, then falls back to a Branch session whose callback attributes the install,
 * records referrals and resolves the link. Both UTM fields write through to Prefs in their private
 * setters, so their values survive restarts.
 */
package com.belvevan.detour.core

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.belvevan.detour.R
import com.belvevan.detour.apiclient.models.User
import com.belvevan.detour.service.EventService
import com.pixplicity.easyprefs.library.Prefs
import io.branch.referral.Branch
import io.branch.referral.BranchError
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Internal controller for handling Branch data
 */
object DeepLinkController {
    private val TAG = DeepLinkController::class.java.simpleName

    class DeepLinkFinishWithNoLink

    data class DeepLinkDidSucceedEvent(val deepLink: DeepLink, val newOwnershipSKU: String? = null)
    data class DeepLinkDidFailEvent(val deepLinkError: Throwable?)
    data class DeepLinkReferralClickedEvent(val referrerName: String)

    /**
     * The private constructor limits the hierarchy to the nested subclasses; only
     * BranchHandlingError is created here, and it carries the Branch message with no cause.
     */
    sealed class DeepLinkError private constructor(message: String?, cause: Throwable?) : Exception(message, cause) {
        class InvalidParameters(message: String? = null, cause: Throwable? = null) : DeepLinkError(message, cause) {
        }

        class InvalidState(message: String? = null, cause: Throwable? = null) : DeepLinkError(message, cause) {
        }

        class BranchHandlingError(branchError: BranchError) : DeepLinkError(branchError.message, null) {
        }
    }

    /**
     * Every assignment also writes to Prefs, including a null and the value restored in
     * initialize.
     */
    var utmSessionIdentifier: String? = null
        private set(value) {
            field = value
            Prefs.putString(UTM_SESSION_IDENTIFIER_KEY, value)
        }

    var utmRef: String? = null
        private set(value) {
            field = value
            Prefs.putString(UTM_REF_KEY, value)
        }

    /**
     * Once this flag is true, the attribution and anonymous-user creation in
     * createUserAndLogEvents no longer run on this install.
     */
    private val FIRST_BRANCH_CALLBACK_DONE_KEY: String = DeepLinkController::class.java.canonicalName!! + ".firstbranchcallbackdone"
    private const val UTM_SESSION_IDENTIFIER_KEY = "com.belvevan.deep_link.utm_session_identifier"
    private const val UTM_REF_KEY = "com.belvevan.deep_link.utm_session_ref"

    private var resources: Resources? = null

    fun initialize(context: Context) {
        val res = context.resources
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)

        val branchTestModeKey = res.getString(R.string.branch_test_key)

        // Test mode comes from the manifest meta-data if present, otherwise from a string resource
        val useTestEnvironment: Boolean
        // The metadata bundle may be null; comparing with true treats a null bundle as if the key
        // were absent.
        if (appInfo?.metaData?.containsKey(branchTestModeKey) == true) {
            useTestEnvironment = appInfo.metaData.getBoolean(branchTestModeKey, false)
        } else {
            // The fallback reads the string resource whose name is the key's value; only "true",
            // in any letter case, gives true, and a missing resource makes getString throw.
            useTestEnvironment = res
                    .getString(res.getIdentifier(branchTestModeKey, "string", context.packageName))
                    .toBoolean()
        }

        val branchHost = if (!useTestEnvironment)
            res.getString(R.string.deep_link_live_host)
        else
            res.getString(R.string.deep_link_test_host)

        // Kept for the default referrer name in handleBranchReferralLink.
        resources = context.resources

        Log.d(TAG, "Will enable branch with cookie host matching: $branchHost")

        // Cookie matching is enabled before getAutoInstance creates the Branch instance.
        Branch.enableCookieBasedMatching(branchHost)
        Branch.getAutoInstance(context)

        utmSessionIdentifier = Prefs.getString(UTM_SESSION_IDENTIFIER_KEY, null)
        utmRef = Prefs.getString(UTM_REF_KEY, null)
    }

    fun searchForDeepLink(activity: Activity, data: Uri?) {
        // Query parameters are stored before either handler runs, so they are kept even when no
        // link resolves.
        val sessionId = data?.getQueryParameter("session_id")
        if (sessionId != null) {
            utmSessionIdentifier = sessionId
        }
        val ref = data?.getQueryParameter("ref")
        if (ref != null) {
            utmRef = ref
        }
        // The || short-circuits, so Branch is started only when the Uri is not one of the app's
        // own links; if initSession also returns false, the no-link event is posted at once.
        var handledLink = data?.let { handleDetourUriLink(activity, it) } ?: false
        handledLink = handledLink || handleBranchLink(activity, data)
        if (!handledLink) {
            postNotification(DeepLinkFinishWithNoLink())
        }
    }

    private fun handleDetourUriLink(context: Context, uri: Uri): Boolean {
        val deepLink = DeepLink.fromUri(uri)
        if (deepLink != null) {
            handleDeepLink(context, deepLink)
            return true
        }
        return false
    }

    private fun handleBranchLink(activity: Activity, data: Uri?): Boolean {
        val branch = Branch.getInstance()

        updateBranchRequestMetadata(branch)

        // Runs later, when Branch finishes the session; a failure becomes DeepLinkDidFailEvent
        // wrapping the BranchError.
        val callback = Branch.BranchReferralInitListener { referringParams: JSONObject?, error: BranchError? ->
            if (error == null && referringParams != null) {
                Log.d(TAG, "Received $referringParams");
                checkForBranchDeepLink(activity, referringParams)
            } else {
                Log.e(TAG, "${error?.message}")
                postNotification(DeepLinkDidFailEvent(DeepLinkError.BranchHandlingError(error!!)))
            }
        }

        // The Uri is passed when there is one, so Branch can read the link from it directly.
        return if (data != null) {
            branch.initSession(callback, data, activity)
        } else {
            branch.initSession(callback, activity)
        }
    }

    /**
     * The ids are set before initSession so the session request carries them; an id that is still
     * unknown is skipped.
     */
    private fun updateBranchRequestMetadata(branch: Branch) {
        val amplitudeUserId = EventService.amplitudeUserId
        val amplitudeDeviceId = EventService.amplitudeDeviceId

        if (amplitudeUserId != null)
            branch.setRequestMetadata("\$amplitude_user_id", amplitudeUserId);
        if (amplitudeDeviceId != null)
            branch.setRequestMetadata("\$amplitude_device_id", amplitudeDeviceId);
    }

    internal fun checkForBranchDeepLink(context: Context, referringParams: JSONObject) {
        val clickedLink = referringParams.optBoolean("+clicked_branch_link", false)

        // The referral is processed before the user is created, so the created user carries its
        // code, and before the deep link is checked. Its code is stored and its event is posted
        // even when a clicked deep link wins below.
        val didHandleReferralLink = if (clickedLink) handleBranchReferralLink(referringParams) else false

        createUserAndLogEvents(context, clickedLink, referringParams)
        val deepLink = DeepLink.fromJson(referringParams)

        // A clicked link that parses wins; a referral without a parseable deep link ends with only
        // the referral event; anything else ends in the no-link event.
        if (clickedLink && deepLink != null) {
            // Prioritize posting acquisition notification over referral notification
            handleDeepLink(context, deepLink)
        } else if (didHandleReferralLink) {
            Log.d(TAG, "Referral link already handled")
        } else {
            postNotification(DeepLinkFinishWithNoLink())
        }
    }

    private fun createUserAndLogEvents(context: Context, clickedLink: Boolean, params: JSONObject) {
        val attributes = JSONObject()

        if (clickedLink) {
            // optString with a null fallback yields null for a missing key, so stored values are
            // only overwritten when the link supplies them.
            val sessionId = params.optString("session_id", null)
            if (sessionId != null) {
                utmSessionIdentifier = sessionId
            }
            val ref = params.optString("ref", null)
            if (ref != null) {
                utmRef = ref
            }

            for (key in params.keys()) {
                if (key != null) {
                    // Branch prefixes are swapped for "branch_": "~campaign" becomes
                    // "branch_campaign" and "+clicked_branch_link" becomes
                    // "branch_clicked_branch_link", while "foo" becomes "branch_custom_foo".
                    attributes.putOpt(if (key.startsWith("~") || key.startsWith("+") || key.startsWith("$")) ("branch_" + key.substring(1)) else ("branch_custom_$key"), params.get(key))
                }
            }
            EventService.logEvent("deep_link_opened", attributes)
        }

        // Only the first Branch callback is considered; the flag is set even when no link was
        // clicked, so a link clicked later never creates the user here.
        if (!Prefs.getBoolean(FIRST_BRANCH_CALLBACK_DONE_KEY, false)) {
            if (clickedLink) {
                val user = User.anonymousUser()

                // The utm_ key is preferred and the matching Branch field is the fallback, for
                // example utm_campaign, then ~campaign.
                var value = params.optString("utm_campaign", null) ?: params.optString("~campaign", null)
                if (value != null) {
                    EventService.setUserValueOnce("utm_campaign", value)
                    user.utmCampaign = value
                }

                value = params.optString("utm_medium", null) ?: params.optString("~feature", null)
                if (value != null) {
                    EventService.setUserValueOnce("utm_medium", value)
                    user.utmMedium = value
                }

                value = params.optString("utm_source", null) ?: params.optString("~channel", null)
                if (value != null) {
                    EventService.setUserValueOnce("utm_source", value)
                    user.utmSource = value
                }

                UserClient.createUser(context, user, User.anonymousPassword, null)
            }
            Prefs.putBoolean(FIRST_BRANCH_CALLBACK_DONE_KEY, true)
        }
    }

    private fun handleDeepLink(context: Context, deepLink: DeepLink) {
        // ACQUIRE links go to an asynchronous task that holds the context weakly, so the task does
        // not keep an Activity alive; other actions succeed at once.
        if (deepLink.action == DeepLinkAction.ACQUIRE) {
            val task = DeepLinkAcquireTask(WeakReference(context), deepLink)
            task.execute()
        } else {
            postNotification(DeepLinkDidSucceedEvent(deepLink))
        }
    }


    private fun handleBranchReferralLink(referringParams: JSONObject): Boolean {
        // A referral code marks the clicked branch link as a referral link
        val referralCode = referringParams.optString("referral_code", null)
        if (referralCode != null) {
            // The code is compared with the stored one before it is overwritten, so clicking the
            // same referral link again still posts the click event but does not log
            // referral_received twice.
            val firstClick = (referralCode != UserClient.signupReferralCode)
            UserClient.signupReferralCode = referralCode

            // The default comes from resources set in initialize; before initialize it is null.
            val referrerName = referringParams.optString("referrer_name", resources?.getString(R.string.a_friend))
            postNotification(DeepLinkReferralClickedEvent(referrerName))

            if (firstClick) {
                val eventAttributes = JSONObject()
                eventAttributes.putOpt("signup_referral_code", referralCode)
                EventService.logEvent("referral_received", eventAttributes)
            }
            return true
        } else {
            return false
        }
    }

    private fun postNotification(event: Any) {
        // Posting through the main looper delivers every event on the main thread, even from the
        // Branch callback, and always after the current call has returned.
        val handler = Handler(Looper.getMainLooper())
        handler.post(Runnable { AppBus.get().post(event) })
    }
}
