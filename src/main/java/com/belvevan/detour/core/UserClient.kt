/*
 * UserClient is a process-wide singleton that owns the current user, keeps a JSON copy of it in
 * Prefs, and drives the account requests made through APIManager. Account creation is queued on
 * serialQueue; sign-up, login, refresh, password changes and Facebook connect send a request and
 * hand a callback or handler object the caller's completion. Events are posted to AppBus on the
 * main looper, and the object also subscribes to tour progress there. Once a signed-up user passes
 * a progress threshold, it reports a "tour_taken" referral, keeps that report pending in Prefs
 * across restarts and retries it after failures.
 */
package com.belvevan.detour.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.belvevan.detour.R
import com.belvevan.detour.apiclient.models.Ownership
import com.belvevan.detour.apiclient.models.User
import com.belvevan.detour.apiclient.models.User.AccountType
import com.belvevan.detour.apiclient.services.DeviceService
import com.belvevan.detour.apiclient.services.UserService
import com.belvevan.detour.apiclient.services.UserService.UpdateUserParams
import com.belvevan.detour.apiclient.services.createUserParams
import com.belvevan.detour.apiclient.services.updateUserParams
import com.belvevan.detour.apiclient.support.APIManager
import com.belvevan.detour.apiclient.support.SerialQueue
import com.belvevan.detour.core.UserClient.UserClientError.InvalidParameters
import com.belvevan.detour.core.UserClient.UserClientError.NoCurrentUser
import com.belvevan.detour.core.UserClient.UserClientError.ReferralCodeNotAvailable
import com.belvevan.detour.core.UserClient.UserClientError.UserNotRegistered
import com.belvevan.detour.service.TourController
import com.belvevan.detour.store.OwnershipStore
import com.belvevan.detour.store.TourPlayStateStore
import com.belvevan.detour.utils.Constants
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.otto.Produce
import com.squareup.otto.Subscribe
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties
import java.util.UUID
import java.util.concurrent.Semaphore

object UserClient {

    /**
     * Every assignment goes through saveUserToPreferences, so assigning null also deletes the
     * saved copy; only code in this module can assign it.
     */
    var currentUser: User? = null
        internal set(value) {
            field = value
            saveUserToPreferences(value)
        }

    /**
     * A null user counts as logged out, just like an anonymous one.
     */
    val isLoggedIn : Boolean
        get() = currentUser?.isAnonymous == false

    /**
     * Only REGISTERED and TIMELINE accounts qualify; a null user or any other account type gives
     * false.
     */
    val hasClaimedTimeline : Boolean
        get() = when (currentUser?.accountType) {
            AccountType.REGISTERED,
            AccountType.TIMELINE -> true
            else -> false
        }

    /**
     * The queue is started before anything can be queued on it. Restoring the user goes through
     * the setter, which writes the same JSON back. A referral report left pending by an earlier
     * run is resumed here.
     */
    fun initialize() {
        serialQueue.start()
        currentUser = restoreSavedUser()
        if (isReferralTourTakenPending()) {
            resumeReferralTourTaken()
        }
    }


    init {
        AppBus.get().register(this)
    }

    fun createUser(context: Context?, user: User, password: String?, completion: ((User?, UserClientError?) -> Unit)?) {
        enqueueCreateUser(context, user, password, completion)
    }

    fun createAnonymousUser(context: Context, completion: ((User?, UserClientError?) -> Unit)?) {
        return enqueueCreateUser(context, User.anonymousUser(), User.anonymousPassword, completion)
    }


    /**
     * Instead of calling the API directly, the request is wrapped with a main-looper Handler and
     * the completion, then queued on serialQueue.
     */
    private fun enqueueCreateUser(context: Context?, user: User, password: String?, completion: ((User?, UserClientError?) -> Unit)?) {
        val completionThread = Handler(Looper.getMainLooper())

        val task = EnqueueCreateUserTask(context, user, password, completionThread, completion)

        this.serialQueue.enqueueTask(task)
    }

    /**
     * If a user already exists, its completion receives that user and no request is sent, so
     * repeated creation attempts yield the existing account. Credentials need a non-blank email
     * and password together, or a non-blank Facebook token. For example, an email with the
     * password "  " and no token fails with InvalidParameters.
     */
    internal fun executeCreateUser(context: Context?, newUser: User, password: String?, completion: (User?, UserClientError?) -> Unit) {

        currentUser?.let { user ->
            completion.invoke(user, null)
            return
        }

        val params = createUserParams(newUser, password)
        val hasPasswordAuth = params.email.isNullOrBlank() == false && params.password.isNullOrBlank() == false
        val hasFacebookAuth = params.facebookAuthToken.isNullOrBlank() == false

        if (!hasPasswordAuth && !hasFacebookAuth) {
            completion.invoke(null, InvalidParameters("No valid auth credentials supplied"))
            return
        }


        // When userService is null, nothing is enqueued and the completion is never called.
        val call = APIManager.userService?.createUser(signupReferralCode, uniqueDeviceIdentifier(), params)

        call?.enqueue(CreateUserCallback(completion, params, context))
    }


    /**
     * Upgrades the session's user through updateUser rather than creating a new one, and sends the
     * stored signup referral code and device id with it. Unlike executeCreateUser, the check here
     * uses isNotEmpty and isNullOrEmpty, so whitespace-only values pass.
     */
    fun signUpUser(context: Context?, user: User, password: String?, completion: ((UserClientError?) -> Unit)?) {
        val email = user.email
        val facebookToken = user.facebookAuthToken


        val hasPasswordAuth = email.isNotEmpty() && password.isNullOrEmpty() == false
        val hasFacebookAuth = facebookToken.isNullOrEmpty() == false


        if (!hasPasswordAuth && !hasFacebookAuth) {
            val error = InvalidParameters("No valid auth credentials supplied")
            Log.e(TAG, error.message, error)
            completion?.invoke(error)
            return
        }

        val params = updateUserParams(user, password)
        val call = APIManager.userService?.updateUser(referralCode = signupReferralCode, deviceId = uniqueDeviceIdentifier(), user = params)


        call?.enqueue(SignUpUserCallback(completion, user, password, context))
    }


    /**
     * The user is captured before the request is sent, so the callback receives the user as it was
     * when the call was made.
     */
    fun updateCurrentUser(email: String, firstName: String?, lastName: String?, zip: String?, completion: ((UserClientError?) -> Unit)?) {
        val user = currentUser

        if (user == null) {
            completion?.invoke(NoCurrentUser("Current user is required"))
            return
        }

        val parameters = UpdateUserParams(email, firstName, lastName, zip = zip)

        val call = APIManager.userService?.updateUser(user = parameters)
        call?.enqueue(UpdateCurrentUserCallback(completion, user))

    }



    /**
     * First checks the old password by authenticating the current email with it; the new password
     * is passed along to UpdatePasswordHandler. A missing current user or email ends at once with
     * InvalidParameters.
     */
    fun updatePassword(password: String, oldPassword: String, completion: ((UserClientError?) -> Unit)?) {
        val email = currentUser?.email

        if (email == null) {
            completion?.invoke(InvalidParameters("Current user email is required"))
            return
        }

        APIManager.authenticate(email, oldPassword, UpdatePasswordHandler(completion, password))

    }


    /**
     * Only the password field is set in the update parameters.
     */
    internal fun changePassword(password: String, completion: ((UserClientError?) -> Unit)?) {
        val user = currentUser

        if (user == null) {
            completion?.invoke(InvalidParameters("Current user is required"))
            return
        }

        val parameters = UpdateUserParams(password = password)


        val call = APIManager.userService?.updateUser(user = parameters)
        call?.enqueue(ChangePasswordCallback(completion, user))
    }


    fun connectWithFacebook(fragment: android.support.v4.app.Fragment, callbackManager: CallbackManager, completion: ((FacebookConnectResult) -> Unit)?) {
        connectWithFacebook(FacebookWrapper.Fragment(fragment), callbackManager, completion)
    }


    fun connectWithFacebook(activity: android.app.Activity, callbackManager: CallbackManager, completion: ((FacebookConnectResult) -> Unit)?) {
        connectWithFacebook(FacebookWrapper.Activity(activity), callbackManager, completion)
    }


    /**
     * The wrapper is resolved to a Context for the handlers; for a fragment this is
     * fragment.context, which is null while the fragment is detached. doSignIn is given
     * doCreateUser as its follow-up step. An existing access token skips the login UI entirely.
     * Otherwise the caller's callbackManager must receive the activity result for
     * FacebookConnectCallback to run.
     */
    private fun connectWithFacebook(context: FacebookWrapper, callbackManager: CallbackManager, completion: ((FacebookConnectResult) -> Unit)?) {
        val completionContext = when (context) {
            is FacebookWrapper.Activity -> context.activity
            is FacebookWrapper.Fragment -> context.fragment.context
        }

        val doCreateUser = LocalCreateUserHandler(completionContext, completion)

        val doSignIn = ConnectWithFacebookAccessTokenHandler(completionContext, doCreateUser, completion)

        val instance = LoginManager.getInstance()

        val token = AccessToken.getCurrentAccessToken()

        if (token != null) {
            doSignIn(token)
        } else {
            instance.registerCallback(callbackManager, FacebookConnectCallback(completion, doSignIn))

            val permissions = listOf("public_profile", "email")

            when(context) {
                is FacebookWrapper.Activity -> instance.logInWithReadPermissions(context.activity, permissions)
                is FacebookWrapper.Fragment -> instance.logInWithReadPermissions(context.fragment, permissions)
            }
        }
    }

    /**
     * Only the token is known here, so a partial User carrying just that token goes to the
     * handler.
     */
    fun logInWithFacebookToken(context: Context?, authToken: String, completion: ((UserClientError?) -> Unit)?) {
        val user = User(facebookAuthToken = authToken)
        APIManager.authenticateWithFacebookAuthToken(authToken, null, LogInWithFacebookTokenHandler(completion, context, user))
    }

    /**
     * Only the email is known here, so a partial User carrying just that email goes to the
     * handler.
     */
    fun logInWithEmail(context: Context?, email: String, password: String, completion: ((UserClientError?) -> Unit)?) {
        val user = User(email = email)
        APIManager.authenticate(email, password, LogInWithEmailHandler(completion, context, user))
    }

    /**
     * Records, before any refresh, whether the user was anonymous (false with no user) and whether
     * an IAB ownership already existed, so the handler can compare them with the refreshed state.
     */
    internal fun refreshAuthenticatedUser(context: Context?, user: User, completion: ((UserClientError?) -> Unit)?) {
        val wasAnonymous = currentUser?.isAnonymous ?: false
        val userHadIabOwnership = OwnershipStore.hasOwnershipWithPaymentSource(Ownership.PaymentSource.IAB)

        refreshUser(context, user, RefreshAuthenticatedUserHandler(completion, user, wasAnonymous, userHadIabOwnership, context))
    }


    /**
     * With a Facebook token present, that token is refreshed asynchronously first and the user
     * refresh runs from its callback; otherwise the user is refreshed at once.
     */
    fun refreshCurrentUser(context: Context, completion: ((UserClientError?) -> Unit)?) {
        val user = currentUser
        if (user == null) {
            completion?.invoke(NoCurrentUser())
            return
        }

        val doRefreshUser = InternalRefreshUserAction(context, user, completion)

        val token = AccessToken.getCurrentAccessToken()

        if (token != null) {
            AccessToken.refreshCurrentAccessTokenAsync(RefreshCurrentUserCallback(doRefreshUser))
        } else {
            doRefreshUser()
        }
    }

    /**
     * getCurrentUser takes no id; the server resolves the user from the session. A null
     * userService means the completion never runs.
     */
    internal fun refreshUser(context: Context?, userToRefresh: User, completion: ((UserClientError?) -> Unit)?) {
        val call = APIManager.userService?.getCurrentUser()

        call?.enqueue(RefreshUserCallback(completion, userToRefresh, context))
    }



    /**
     * Local state is cleared in order: Facebook token, API session, ownerships, play states, then
     * the user, which also removes its saved JSON. The stored push token is registered again after
     * the session is gone, and listeners hear of the logout last.
     */
    fun logOut() {
        AccessToken.setCurrentAccessToken(null)

        APIManager.logOut()

        OwnershipStore.removeAllOwnerships()

        TourPlayStateStore.removeAllTourPlayStates()

        currentUser = null

        val token = Prefs.getString(Constants.PUSH_NOTIFICATION_INSTANCE_TOKEN_KEY, null)
        if (token != null) {
            registerDeviceToken(token)
        }

        postNotification(Event.UserLoggedOut())
    }



    fun requestPasswordResetForEmail(email: String, completion: ((UserClientError?) -> Unit)?) {
        val parameters = UserService.ResetPasswordParams(email)
        val call = APIManager.userService?.resetPassword(parameters)
        call?.enqueue(RequestPasswordResetCallback(completion))
    }



    /**
     * Writes the user as JSON under USER_PREF_KEY, or removes that key when the user is null.
     */
    internal fun saveUserToPreferences(user: User?) {
        if (user != null) {
            Prefs.putString(USER_PREF_KEY, user.toJSON())
        } else {
            Prefs.remove(USER_PREF_KEY)
        }
    }

    /**
     * UserRestored is posted even when nothing was saved, so listeners also learn that no user
     * exists.
     */
    private fun restoreSavedUser() : User? {
        val userJson = Prefs.getString(USER_PREF_KEY, null)
        val user = if (userJson != null) User.createFromJSON(userJson) else null

        postNotification(Event.UserRestored(user))

        return user
    }

    fun registerDeviceToken(token: String) {
        val deviceToken = DeviceService.DeviceToken(token = token)

        val call = APIManager.deviceService?.registerDeviceToken(deviceToken)

        call?.enqueue(RegisterDeviceTokenCallback(token))
    }

    /**
     * Generated once and persisted, so every later call returns the same UUID until
     * resetDeviceIdentifier removes it.
     */
    fun uniqueDeviceIdentifier() : String {
        var id = Prefs.getString(DEVICE_IDENTIFIER_KEY, null)
        if (id == null) {
            id = UUID.randomUUID().toString()
            Prefs.putString(DEVICE_IDENTIFIER_KEY, id)
        }
        return id
    }

    fun resetDeviceIdentifier() {
        Prefs.remove(DEVICE_IDENTIFIER_KEY)
    }


    /**
     * Checks run in order: the account must be REGISTERED, then it must have a referral code, then
     * a short existing link is reused. Otherwise a new link is generated through Branch.
     */
    fun createBranchReferralLinkIfNeeded(context: Context?, user: User, completion: (link: String?, error: UserClientError?) -> Unit ) {

        if (user.accountType != AccountType.REGISTERED) {
            completion(null, UserNotRegistered())
            return
        }

        val referralCode = user.referralCode

        if (referralCode == null) {
            completion(null, ReferralCodeNotAvailable())
            return
        }

        val existingLink = user.referralLink

        // The elvis is evaluated before the comparison: a null link becomes 100 and fails the
        // test, a 40-character link is returned as it is, and links of 100 characters or more are
        // generated again.
        if (existingLink?.length ?: 100 < 100) {
            completion(existingLink, null)
            return
        }


        if (context != null) {
            val linkTitle = context.getString(R.string.referral_link_title)

            val branchObject = BranchUniversalObject().setTitle(linkTitle)

            val referrerName = user.firstName

            // referrer_name is added only when the user has a first name, while referral_code is
            // always included.
            if (referrerName != null) {
                branchObject.addContentMetadata("referrer_name", referrerName)
            }
            branchObject.addContentMetadata("referral_code", referralCode)

            branchObject.addContentMetadata("utm_source", "Detour")
            branchObject.addContentMetadata("utm_campaign", "referral")

            val linkProperties = LinkProperties()
                                        .setFeature("referral")
                                        .setChannel("Detour Android App")

            branchObject.generateShortUrl(context, linkProperties, BranchReferralLinkCreateListener(completion))
        } else {
            completion(null, InvalidParameters("Context is required"))
        }
    }


    internal const val TAG = "UserClient"
    private val USER_PREF_KEY = "USER_KEY"
    private val DEVICE_IDENTIFIER_KEY = "DEVICE_IDENTIFIER"
    /**
     * Holds the code that signUpUser and executeCreateUser send; setReferralTourTakenCompleted
     * clears it.
     */
    private val SIGNUP_REFERRAL_CODE_KEY = "SIGNUP_REFERRAL_CODE_KEY"

    private val REFERRAL_TOUR_TAKEN_PENDING_KEY = "REFERRAL_TOUR_TAKEN_PENDING_KEY"
    private val REFERRAL_TOUR_TAKEN_TOUR_IDENTIFIER_KEY = "REFERRAL_TOUR_TAKEN_TOUR_IDENTIFIER_KEY"
    private val REFERRAL_TOUR_TAKEN_SESSION_IDENTIFIER_KEY = "REFERRAL_TOUR_TAKEN_SESSION_IDENTIFIER_KEY"

    /**
     * Retry delay in milliseconds, together with the retry cap used by retryReferralTourTakenCall.
     */
    private val REFERRAL_TOUR_TAKEN_RETRY_INTERVAL = 5000L
    private val REFERRAL_TOUR_TAKEN_MAX_RETRY_COUNT = 5

    /**
     * Account creation requests are queued here in the order they arrive; initialize starts it.
     */
    private val serialQueue = SerialQueue()
    /**
     * One permit with fair ordering, so waiting threads acquire it in arrival order.
     */
    internal val createUserSemaphore = Semaphore(1, true)


    /**
     * Backed directly by Prefs, so each read sees the latest stored value rather than a cached
     * copy.
     */
    var signupReferralCode : String?
        get() = Prefs.getString(SIGNUP_REFERRAL_CODE_KEY, null)
        set(code) = Prefs.putString(SIGNUP_REFERRAL_CODE_KEY, code)



    /**
     * Nothing is reported unless a signup referral code is stored. Progress must exceed 0.25, so
     * 0.3 triggers and 0.25 does not. The pending state is saved before the request, so a restart
     * can resume it.
     */
    fun updateReferralTourTaken(progress: Float, tourIdentifier: String, sessionIdentifier: String) {
        if (signupReferralCode == null) return

        if (progress > 0.25 && !isReferralTourTakenExecuting) {
            setReferralTourTakenPending(tourIdentifier, sessionIdentifier)
            executeReferralTourTaken(tourIdentifier, sessionIdentifier)
        }
    }


    private fun isReferralTourTakenPending() : Boolean {
        return Prefs.getBoolean(REFERRAL_TOUR_TAKEN_PENDING_KEY, false)
    }


    private fun setReferralTourTakenPending(tourIdentifier: String, sessionIdentifier: String) {
        Prefs.putBoolean(REFERRAL_TOUR_TAKEN_PENDING_KEY, true)
        Prefs.putString(REFERRAL_TOUR_TAKEN_TOUR_IDENTIFIER_KEY, tourIdentifier)
        Prefs.putString(REFERRAL_TOUR_TAKEN_SESSION_IDENTIFIER_KEY, sessionIdentifier)
    }


    /**
     * Removing the signup referral code as well means later progress events stop at the first
     * check in updateReferralTourTaken.
     */
    internal fun setReferralTourTakenCompleted() {
        Prefs.remove(SIGNUP_REFERRAL_CODE_KEY)
        Prefs.remove(REFERRAL_TOUR_TAKEN_PENDING_KEY)
        Prefs.remove(REFERRAL_TOUR_TAKEN_TOUR_IDENTIFIER_KEY)
        Prefs.remove(REFERRAL_TOUR_TAKEN_SESSION_IDENTIFIER_KEY)
    }


    /**
     * Both identifiers must have been saved; if either is missing, nothing is resumed.
     */
    private fun resumeReferralTourTaken() {
        val tourIdentifier = Prefs.getString(REFERRAL_TOUR_TAKEN_TOUR_IDENTIFIER_KEY, null) ?: return
        val sessionIdentifier = Prefs.getString(REFERRAL_TOUR_TAKEN_SESSION_IDENTIFIER_KEY, null) ?: return
        if (!isReferralTourTakenExecuting) {
            executeReferralTourTaken(tourIdentifier, sessionIdentifier)
        }
    }


    /**
     * An in-memory flag, reset on each launch, that keeps updateReferralTourTaken and
     * resumeReferralTourTaken from starting overlapping reports.
     */
    internal var isReferralTourTakenExecuting = false


    /**
     * The flag is set before the request, so progress events that arrive while it is in flight do
     * nothing.
     */
    internal fun executeReferralTourTaken(tourIdentifier: String, sessionIdentifier: String, retryCount: Int = 0) {
        isReferralTourTakenExecuting = true

        val params = UserService.UpdateReferralParams("tour_taken", tourIdentifier, sessionIdentifier)
        val call = APIManager.userService?.updateSignupReferrals(params = params)

        call?.enqueue(ReferralTourTakenCallback(tourIdentifier, sessionIdentifier, retryCount))
    }

    /**
     * Starting from the default count of 0, retries schedule counts 1 through 5, each 5 seconds
     * later on the main looper. A call with count 5 that comes back here clears the flag instead
     * of scheduling another attempt.
     */
    internal fun retryReferralTourTakenCall(tourIdentifier: String, sessionIdentifier: String, retryCount: Int) {
        if (retryCount < REFERRAL_TOUR_TAKEN_MAX_RETRY_COUNT) {
            val delayHandler = Handler(Looper.getMainLooper())

            delayHandler.postDelayed(RetryReferralTourTakenRunnable(tourIdentifier, sessionIdentifier, retryCount + 1), REFERRAL_TOUR_TAKEN_RETRY_INTERVAL)
        }
        else {
            isReferralTourTakenExecuting = false
        }
    }


    /**
     * The event carries no data, so the tour id, session id and progress are read from
     * TourController, and all three must be non-null.
     */
    @Subscribe
    fun tourControllerDidUpdateSceneProgressEvent(event: TourController.DidUpdateSceneProgressEvent) {
        val tourIdentifier = TourController.tourRevision?.metadata?.id
        val sessionIdentifier = TourController.tourSession()?.first
        val progress = TourController.sceneProgress

        if (tourIdentifier != null && sessionIdentifier != null && progress != null) {
            updateReferralTourTaken(progress, tourIdentifier, sessionIdentifier)
        }
    }



    /**
     * A sealed hierarchy, so a when over the failure kinds can be exhaustive.
     */
    sealed class UserClientError(message: String?, cause: Throwable?): Exception(message, cause) {

        class NoCurrentUser(message: String? = null,  cause: Throwable? = null) : UserClientError(message, cause)

        class UserNotRegistered(message: String? = null,  cause: Throwable? = null) : UserClientError(message, cause)

        class ReferralCodeNotAvailable(message: String? = null,  cause: Throwable? = null) : UserClientError(message, cause)

        class BranchReferralError(message: String? = null,  cause: Throwable? = null) : UserClientError(message, cause)

        class InvalidParameters(message: String? = null, cause: Throwable? = null) : UserClientError(message, cause)
        class ApiError(message: String? = null, cause: Throwable? = null) : UserClientError(message, cause)

        companion object {
            /**
             * errorBody().string() reads the response body, and a null response produces the
             * message "Response failed null".
             */
            fun createApiError(response: retrofit2.Response<*>?, cause: Throwable? = null): ApiError {
                return ApiError("Response failed " + response?.errorBody()?.string(), cause)
            }
        }

    }

    sealed class FacebookConnectResult {
        class Success: FacebookConnectResult()
        class Error(val error: UserClientError): FacebookConnectResult()
        class Cancel: FacebookConnectResult()

        companion object {
            /**
             * A null error maps to Success and any other error is wrapped in Error; Cancel is
             * never produced here.
             */
            fun fromOptionalError(error: UserClientError?): FacebookConnectResult {
                return when (error) {
                    null -> Success()
                    else -> Error(error)
                }
            }
        }
    }

    sealed class Event {
        data class UserRestored(val user: User?): Event()
        data class UserLoggedIn(val user: User): Event()
        class UserLoggedOut: Event()
        data class UserRefreshed(val user: User): Event()
    }

    /**
     * Lets a single private connectWithFacebook serve both the Activity and the Fragment
     * overloads.
     */
    private sealed class FacebookWrapper {
        class Activity(val activity: android.app.Activity): FacebookWrapper()
        class Fragment(val fragment: android.support.v4.app.Fragment): FacebookWrapper()
    }


    /**
     * Otto calls producers when a subscriber registers, so new subscribers see the current login;
     * with no user this returns null.
     */
    @Produce
    fun produceLogInEvent(): Event.UserLoggedIn? {
        return currentUser?.let { Event.UserLoggedIn(it) }
    }

    @Produce
    fun produceUserRestoredEvent(): Event.UserRestored? {
        // Unlike restoreSavedUser, this produces UserRestored only when a user exists.
        return currentUser?.let { Event.UserRestored(it) }
    }


    /**
     * Delivery always goes through a main-looper post, so subscribers run later on the main thread
     * even when the caller is already on it.
     */
    internal fun postNotification(event: Event) {
        val handler = Handler(Looper.getMainLooper())

        handler.post(PostNotificationRunnable(event))
    }
}
