/*
 * Runs the sign-up form: it reads five text fields, checks them locally, and then either creates a
 * new account or turns the current anonymous user into a named one through UserClient. Results go
 * back to the host activity through Delegate, which is held only between onAttach and onDetach.
 * The showingProgress flag links the request to the screen: showProgress sets it, and
 * createAccountFailed clears it. It survives because the instance is retained and the flag is
 * saved in the Bundle, so onViewCreated can put the spinner back on a rebuilt view while a request
 * is still pending.
 */
package com.belvevan.detour.activities.auth

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.belvevan.detour.R
import com.belvevan.detour.activities.focusAndShowKeyboard
import com.belvevan.detour.activities.getStatusBarHeight
import com.belvevan.detour.activities.requireView
import com.belvevan.detour.apiclient.models.User
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.iab.IabManager
import com.belvevan.detour.service.EventService
import com.github.ybq.android.spinkit.SpinKitView

class CreateAccountFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach; a UserClient callback that arrives while detached
     * reaches no host, because of the safe calls.
     */
    private var delegate: Delegate? = null
    /**
     * Kept by the retained instance across configuration changes, so a request still in flight
     * keeps its spinner; also saved in onSaveInstanceState and read back in onCreate.
     */
    private var showingProgress = false

    companion object {
        private const val TAG = "CreateAccountFragment"
        private const val ARG_SHOWING_PROGRESS = "showing_progress"

        /**
         * Attaches an empty Bundle; nothing in this class reads arguments back.
         */
        fun newInstance(): CreateAccountFragment {
            val fragment = CreateAccountFragment()

            val args = Bundle()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Must be implemented by the hosting context. accountCreated follows a fresh account, and
     * anonymousAccountUpdated follows an anonymous upgrade once purchases have been refreshed.
     */
    interface Delegate {
        fun accountCreated()
        fun anonymousAccountUpdated()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across configuration changes, so a pending request's callback reaches the fragment
        // on screen.
        retainInstance = true

        // A retained fragment is not re-created on a configuration change, so this restore matters
        // only when the fragment comes back from saved state.
        if (savedInstanceState != null) {
            showingProgress = savedInstanceState.getBoolean(ARG_SHOWING_PROGRESS, false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(ARG_SHOWING_PROGRESS, showingProgress)
    }

    /**
     * Each getter reads the live text of the inflated layout, so it is only called while the view
     * exists.
     */
    private fun getFirstName(): String {
        val editText = requireView().findViewById<EditText>(R.id.first_name_field)
        return editText.text.toString()
    }

    private fun getLastName(): String {
        val editText = requireView().findViewById<EditText>(R.id.last_name_field)
        return editText.text.toString()
    }

    private fun getEmailAddress(): String {
        val editText = requireView().findViewById<EditText>(R.id.email_field)
        return editText.text.toString()
    }

    private fun getPostalCode(): String {
        val editText = requireView().findViewById<EditText>(R.id.postal_code_field)
        return editText.text.toString()
    }

    private fun getPassword(): String {
        val editText = requireView().findViewById<EditText>(R.id.password_field)
        return editText.text.toString()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pads the form down by the status bar height, or by 0 when no activity is attached.
        val statusBarHeight = activity?.let { getStatusBarHeight(it) } ?: 0
        val signUpForm = requireView().findViewById<LinearLayout>(R.id.sign_up_form)
        signUpForm.setPadding(0, statusBarHeight, 0, 0)

        // Puts the masked password field back in the default typeface, then hides its characters
        // with the transformation method.
        requireView().findViewById<EditText>(R.id.password_field).typeface = Typeface.DEFAULT
        requireView().findViewById<EditText>(R.id.password_field).transformationMethod = PasswordTransformationMethod()
        requireView().findViewById<EditText>(R.id.password_field).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Acting only on ACTION_DOWN submits once per Enter press rather than once for the
                // down and once for the up event; returning true consumes the key.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    attemptCreateAccount()
                    return true
                }
                return false
            }
        })

        requireView().findViewById<Button>(R.id.create_account_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                attemptCreateAccount()
            }
        })

        // A view rebuilt during a pending request shows the spinner again; otherwise the user
        // starts typing in the first name field.
        if (showingProgress) {
            showProgress(true)
        } else {
            val firstNameField = requireView().findViewById<EditText>(R.id.first_name_field)
            focusAndShowKeyboard(firstNameField)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // Fails fast at attach time, so later delegate calls can rely on the host being a
        // Delegate.
        if (context !is Delegate) {
            throw RuntimeException("$context must implement ${Delegate::class.simpleName}")
        }

        this.delegate = context
    }

    override fun onResume() {
        super.onResume()

        EventService.logEvent("create_account_viewed")
    }

    override fun onDetach() {
        super.onDetach()
        this.delegate = null
    }

    /**
     * Chooses a message in order: the error text, then the localized unknown-error string when a
     * context is attached, then a literal. A null error while detached therefore shows "Unknown
     * error".
     */
    fun createAccountFailed(error: String?) {
        val errorToDisplay = error ?: context?.getString(R.string.unknown_api_error) ?: "Unknown error"
        showingProgress = false
        // The view is null if the callback lands after the view was destroyed; the flag is still
        // cleared above, so the next view shows the form instead of a spinner.
        view?.let {
            showProgress(false)
            Snackbar.make(it, errorToDisplay, Snackbar.LENGTH_LONG).show()
        }
    }

    private fun createAccount(firstName: String, lastName: String, email: String, postalCode: String, password: String) {
        // Captured once and reused inside the asynchronous callbacks below.
        val context = requireContext()
        val currentUser = UserClient.currentUser

        when {
            currentUser == null -> {
                // no current user, just trying to create a new account
                val user = User(firstName = firstName, lastName = lastName, email = email, postalCode = postalCode)
                // Success needs both a null error and a non-null user; any other combination goes
                // to createAccountFailed.
                UserClient.createUser(context, user, password) { createdUser, error ->
                    if (error == null && createdUser != null) {
                        delegate?.accountCreated()
                    } else {
                        createAccountFailed(error?.message)
                    }
                }
            }
            currentUser.isAnonymous -> {
                // upgrading anonymous to named account
                val user = User(firstName = firstName, lastName = lastName, email = email, postalCode = postalCode)
                // Signs up the existing anonymous user with the entered details instead of
                // creating a separate account.
                UserClient.signUpUser(context, user, password) { error ->
                    if (error != null) {
                        Log.e(TAG, "Account creation from anonymous user failed", error)
                        createAccountFailed(error.message)
                        // Stops here so a failed upgrade neither refreshes purchases nor reports
                        // success.
                        return@signUpUser
                    }

                    // The user is now non-anonymous. Refresh IAB purchase info
                    IabManager.activate(context)
                    // activate comes before restorePurchases and deactivate after it, bracketing
                    // the refresh.
                    IabManager.restorePurchases()
                    IabManager.deactivate(context)

                    delegate?.anonymousAccountUpdated()
                }
            }
        }
    }

    private fun attemptCreateAccount() {
        // Clears the messages from a previous attempt so that only this attempt's errors stay
        // visible.
        requireView().findViewById<EditText>(R.id.first_name_field).error = null
        requireView().findViewById<EditText>(R.id.last_name_field).error = null
        requireView().findViewById<EditText>(R.id.email_field).error = null
        requireView().findViewById<EditText>(R.id.postal_code_field).error = null
        requireView().findViewById<EditText>(R.id.password_field).error = null

        val firstName = getFirstName()
        val lastName = getLastName()
        val emailAddress = getEmailAddress()
        val postalCode = getPostalCode()
        val password = getPassword()

        // cancel blocks the request; focusView holds the field that gets focus, and a later check
        // overwrites an earlier one.
        var cancel = false
        var focusView: EditText? = null

        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            requireView().findViewById<EditText>(R.id.password_field).error =
                    getString(R.string.error_invalid_password)
            focusView = requireView().findViewById(R.id.password_field)
            cancel = true
        }

        // This else-if chain flags only the first missing or invalid field among name, last name,
        // email and postal code.
        if (TextUtils.isEmpty(firstName)) {
            requireView().findViewById<EditText>(R.id.first_name_field).error = getString(R.string.error_field_required)
            focusView = requireView().findViewById(R.id.first_name_field)
            cancel = true
        } else if (TextUtils.isEmpty(lastName)) {
            requireView().findViewById<EditText>(R.id.last_name_field).error = getString(R.string.error_field_required)
            focusView = requireView().findViewById(R.id.last_name_field)
            cancel = true
        } else if (TextUtils.isEmpty(emailAddress)) {
            requireView().findViewById<EditText>(R.id.email_field).error = getString(R.string.error_field_required)
            focusView = requireView().findViewById(R.id.email_field)
            cancel = true
        } else if (!isEmailValid(emailAddress)) {
            requireView().findViewById<EditText>(R.id.email_field).error = getString(R.string.error_invalid_email)
            focusView = requireView().findViewById(R.id.email_field)
            cancel = true
        } else if (TextUtils.isEmpty(postalCode)) {
            requireView().findViewById<EditText>(R.id.postal_code_field).error =
                    getString(R.string.error_field_required)
            focusView = requireView().findViewById(R.id.postal_code_field)
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt account creation and focus the
            // last form field with an error.
            focusView?.let {
                focusAndShowKeyboard(it)
            }
        } else {
            // Show a progress spinner, and kick off the user create attempt.
            showProgress(true)
            // Validation passed, so the spinner is on and the fields are locked before the
            // asynchronous request starts.
            createAccount(firstName, lastName, emailAddress, postalCode, password)
        }
    }

    /**
     * Recording the flag here is what lets onSaveInstanceState and onViewCreated restore the
     * spinner later.
     */
    private fun showProgress(show: Boolean) {
        showingProgress = show
        // Locks the email and password fields while a request runs and unlocks them when it ends.
        requireView().findViewById<EditText>(R.id.email_field).isEnabled = !show
        requireView().findViewById<EditText>(R.id.password_field).isEnabled = !show

        requireView().findViewById<SpinKitView>(R.id.create_account_progress).isEnabled = !show
        // Visibility changes at once, while the alpha fade below runs over the system's short
        // animation time.
        requireView().findViewById<SpinKitView>(R.id.create_account_progress).visibility =
                if (show) View.VISIBLE else View.GONE
        animateShowView(requireView().findViewById(R.id.create_account_progress), show)
        animateShowView(requireView().findViewById(R.id.create_account_button), !show)
        // The fade changes only alpha, so the hidden button is still laid out; disabling it keeps
        // it from being clicked while invisible.
        requireView().findViewById<Button>(R.id.create_account_button).isEnabled = !show
    }

    private fun animateShowView(view: View, show: Boolean) {
        // Reads the platform's short animation duration so these fades match standard system
        // animations.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        view.animate().setDuration(shortAnimTime).alpha(
                if (show) 1f else 0f)
    }


    /**
     * Checks the address against the platform's Patterns.EMAIL_ADDRESS regular expression, and
     * also rejects an empty string.
     */
    private fun isEmailValid(email: String): Boolean {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * A password made only of spaces fails isBlank whatever its length; any other password must
     * reach User.minimumPasswordLength characters.
     */
    private fun isPasswordValid(password: String): Boolean {
        return !password.isBlank() && password.length >= User.minimumPasswordLength
    }
}
