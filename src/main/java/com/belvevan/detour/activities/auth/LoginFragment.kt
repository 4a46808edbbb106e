/*
 * Shows an email and password form, checks both fields locally, and sends a valid pair to
 * UserClient.logInWithEmail while a spinner replaces the login button. The request's callback goes
 * to the attached activity's Delegate.loginFinished on success and to loginFailed on failure.
 * loginFailed puts an inline error on the email field for an Unauthorized cause and shows a
 * Snackbar for anything else. The showingProgress flag is written by showProgress, saved in the
 * instance-state bundle and read back in onCreate. onViewCreated uses it to bring back the spinner
 * instead of focusing the email field. The host activity must implement Delegate, or onAttach
 * throws.
 */
package com.belvevan.detour.activities.auth

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout

import com.belvevan.detour.R
import com.belvevan.detour.activities.focusAndShowKeyboard
import com.belvevan.detour.activities.getStatusBarHeight
import com.belvevan.detour.activities.requireView
import com.belvevan.detour.apiclient.models.User
import com.belvevan.detour.apiclient.support.APIManager
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.service.EventService
import com.github.ybq.android.spinkit.SpinKitView

class LoginFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach, so a login result that arrives while detached
     * notifies no one.
     */
    private var delegate: Delegate? = null
    /**
     * Set only through showProgress or, when the view is gone, by loginFailed; a successful login
     * leaves it true.
     */
    private var showingProgress: Boolean = false

    /**
     * Read from the email field on every access rather than cached, so it reflects the current
     * text.
     */
    private val emailAddress: String
        get() {
            val email = requireView().findViewById<EditText>(R.id.email_field)
            return email.text.toString()
        }

    private val password: String
        get() {
            val password = requireView().findViewById<EditText>(R.id.password_field)
            return password.text.toString()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across configuration changes, so a pending request's callback reaches the fragment
        // on screen.
        retainInstance = true
        savedInstanceState?.let {
            this.showingProgress = savedInstanceState.getBoolean(ARG_SHOWING_PROGRESS, false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(ARG_SHOWING_PROGRESS, showingProgress)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The top padding equals the status bar height, or 0 when the fragment has no activity.
        val statusBarHeight = activity?.getStatusBarHeight() ?: 0
        val params = requireView().findViewById<RelativeLayout>(R.id.login_padding_layout)
        params.setPadding(0, statusBarHeight, 0, 0)

        // Keeps the password field in the default typeface while the transformation method masks
        // its characters.
        requireView().findViewById<EditText>(R.id.password_field).typeface = Typeface.DEFAULT
        requireView().findViewById<EditText>(R.id.password_field).transformationMethod = PasswordTransformationMethod()
        // Only the key-down of Enter submits and is consumed; the matching key-up and all other
        // keys fall through to the field.
        requireView().findViewById<EditText>(R.id.password_field).setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                attemptLogin()
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }

        requireView().findViewById<Button>(R.id.log_in_button).setOnClickListener { attemptLogin() }
        requireView().findViewById<Button>(R.id.forgot_password_button).setOnClickListener { delegate?.onLogInForgotPasswordPressed() }

        // After recreation with a request still pending, the form comes back disabled with the
        // spinner showing instead of the keyboard.
        if (showingProgress) {
            showProgress(true)
        } else {
            focusAndShowKeyboard(requireView().findViewById<EditText>(R.id.email_field))
        }
    }

    override fun onResume() {
        super.onResume()

        EventService.logEvent("login_viewed")
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host activity is the only delegate source; any other context fails fast here.
        if (context is Delegate) {
            this.delegate = context
        } else {
            throw RuntimeException("$context must implement Delegate")
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.delegate = null
    }

    /**
     * If the context or view is gone, only the flag is reset, so the next view created shows the
     * form rather than a spinner.
     */
    fun loginFailed(error: UserClient.UserClientError) {
        val context = this.context
        if (context == null || view == null) {
            showingProgress = false
            return
        }
        showProgress(false)

        // An Unauthorized cause means the credentials were rejected, so the message goes inline on
        // the email field; other errors show their own message, or a generic one when it is null.
        if (error.cause is APIManager.ApiError.Unauthorized) {
            requireView().findViewById<EditText>(R.id.email_field).error =
                getString(R.string.wrong_email_or_password)
            requireView().findViewById<EditText>(R.id.email_field).requestFocus()
        } else {
            val currentView = view
            val message: String = error.message ?: context.getString(R.string.unknown_api_error)
            if (currentView != null) {
                Snackbar.make(currentView, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     */
    private fun attemptLogin() {
        // Reset errors.
        requireView().findViewById<EditText>(R.id.email_field).error = null
        requireView().findViewById<EditText>(R.id.password_field).error = null

        val emailString = emailAddress
        val passwordString = password

        var cancel = false
        var focusView: EditText? = null

        // Password is checked before email, so when both are bad the email field is assigned last
        // and takes focus, while both fields still show errors.
        if (TextUtils.isEmpty(passwordString) || !isPasswordValid(passwordString)) {
            requireView().findViewById<EditText>(R.id.password_field).error = getString(R.string.error_invalid_password)
            focusView = requireView().findViewById<EditText>(R.id.password_field)
            cancel = true
        }

        // An empty email and a malformed one get different messages; isEmailValid is reached only
        // for non-empty text.
        if (TextUtils.isEmpty(emailString)) {
            requireView().findViewById<EditText>(R.id.email_field).error = getString(R.string.error_field_required)
            focusView = requireView().findViewById<EditText>(R.id.email_field)
            cancel = true
        } else if (!isEmailValid(emailString)) {
            requireView().findViewById<EditText>(R.id.email_field).error = getString(R.string.error_invalid_email)
            focusView = requireView().findViewById<EditText>(R.id.email_field)
            cancel = true
        }

        // Nothing is sent while any field has an error; the keyboard opens on the chosen field.
        if (cancel) {
            focusView?.let {
                focusAndShowKeyboard(it)
            }
        } else {
            // Progress is shown before the request starts, disabling the button so a second tap
            // cannot submit again.
            showProgress(true)
            login(emailString, passwordString)
        }
    }

    private fun login(email: String, password: String) {
        // requireContext throws if the fragment is not attached; it is called synchronously from a
        // click or key handler.
        val context = requireContext()
        // The callback reaches loginFailed, which only clears the progress flag if the
        // fragment has lost its view by then.
        UserClient.logInWithEmail(context, email, password) { error ->
            if (error != null) {
                loginFailed(error)
            } else {
                this.delegate?.loginFinished()
            }
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private fun showProgress(show: Boolean) {
        // Showing sets the spinner visible before its fade-in; hiding sets it GONE at once, ahead
        // of its alpha fade.
        showingProgress = show

        requireView().findViewById<EditText>(R.id.email_field).isEnabled = !show
        requireView().findViewById<EditText>(R.id.password_field).isEnabled = !show

        requireView().findViewById<SpinKitView>(R.id.auth_progress).visibility = if (show) View.VISIBLE else View.GONE
        animateShowView(requireView().findViewById<SpinKitView>(R.id.auth_progress), show)
        animateShowView(requireView().findViewById<Button>(R.id.log_in_button), !show)
        requireView().findViewById<Button>(R.id.log_in_button).isEnabled = !show
    }

    private fun animateShowView(view: View, show: Boolean) {
        // Duration is the platform's short animation time, in milliseconds.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
        view.animate().setDuration(shortAnimTime.toLong()).alpha((if (show) 1 else 0).toFloat())
    }

    private fun isEmailValid(email: String): Boolean {
        // matches() requires the whole string to fit the email pattern, so trailing text fails.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun isPasswordValid(password: String): Boolean {
        // Whitespace-only input is rejected outright; otherwise the length must reach
        // User.minimumPasswordLength, so with a minimum of 8 a 7-character password fails.
        return !password.isBlank() && password.length >= User.minimumPasswordLength
    }

    /**
     * Implemented by the host activity: loginFinished after a successful request,
     * onLogInForgotPasswordPressed from the forgot-password button.
     */
    interface Delegate {
        fun loginFinished()
        fun onLogInForgotPasswordPressed()
    }

    companion object {

        /**
         * Attaches an empty arguments bundle; the fragment reads no arguments.
         */
        fun newInstance(): LoginFragment {
            val fragment = LoginFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Bundle key for the showingProgress flag.
         */
        private const val ARG_SHOWING_PROGRESS = "showing_progress"
    }
}
