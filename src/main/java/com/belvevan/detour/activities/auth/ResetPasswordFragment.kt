/*
 * Shows one email field and, once the address passes the local pattern check, calls
 * UserClient.requestPasswordResetForEmail with it. While the request runs, showingProgress is
 * true, the field and button are disabled and the spinner fades in. The flag is kept in the
 * saved-state bundle, and onViewCreated applies it directly as alpha and enabled states, without
 * animation. Success logs an event and tells the host Delegate. Failure is logged and shown as an
 * error on the email field when the view still exists. The host activity must implement Delegate.
 */
package com.belvevan.detour.activities.auth

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.belvevan.detour.R
import com.belvevan.detour.activities.focusAndShowKeyboard
import com.belvevan.detour.activities.requireView
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.service.EventService
import com.github.ybq.android.spinkit.SpinKitView

class ResetPasswordFragment : Fragment() {

    /**
     * Reads the field on every access, so attemptResetPassword reads the text up to three times:
     * the empty check, the pattern check and the request.
     */
    private val emailAddress: String
        get() {
            val email = requireView().findViewById<EditText>(R.id.emailView)
            return email?.text.toString()
        }

    interface Delegate {
        fun resetPasswordFinished()
    }

    /**
     * Set in onAttach and cleared in onDetach; a success arriving while detached tells no one.
     */
    private var delegate: Delegate? = null
    private var showingProgress: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across configuration changes, so a pending request's callback reaches the fragment
        // on screen.
        retainInstance = true
        // A missing bundle and a missing key both yield false.
        showingProgress = savedInstanceState?.getBoolean(ARG_SHOWING_PROGRESS, false) ?: false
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
        return inflater.inflate(R.layout.fragment_reset_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The field is focused on every view creation, including a restore with progress showing,
        // where the lines below then disable it.
        val emailView = requireView().findViewById<EditText>(R.id.emailView)
        focusAndShowKeyboard(emailView)

        requireView().findViewById<Button>(R.id.resetPasswordButton)
            .setOnClickListener { attemptResetPassword() }

        // Restored states are applied instantly through alpha and enabled flags, with no fade.
        requireView().findViewById<SpinKitView>(R.id.progressView).alpha = if (showingProgress) 1f else 0f
        requireView().findViewById<Button>(R.id.resetPasswordButton).alpha = if (!showingProgress) 1f else 0f
        requireView().findViewById<Button>(R.id.resetPasswordButton).isEnabled = !showingProgress
        requireView().findViewById<EditText>(R.id.emailView).isEnabled = !showingProgress
    }

    override fun onResume() {
        super.onResume()

        EventService.logEvent("reset_password_viewed")
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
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
     * Uses requireContext and requireView, so callers must ensure the fragment is added and has a
     * view; a null message falls back to the generic API error string.
     */
    fun resetPasswordFailed(errorMessage: String?) {
        val context = requireContext()
        val message = errorMessage ?: context.getString(R.string.unknown_api_error)
        showProgress(false)

        requireView().findViewById<EditText>(R.id.emailView).error = message
        requireView().findViewById<EditText>(R.id.emailView).requestFocus()
    }

    private fun attemptResetPassword() {
        requireView().findViewById<EditText>(R.id.emailView).error = null

        var cancel = false
        var focusView: EditText? = null

        // An empty address and a malformed one get different messages.
        if (TextUtils.isEmpty(emailAddress)) {
            requireView().findViewById<EditText>(R.id.emailView).error = getString(R.string.error_field_required)
            focusView = requireView().findViewById<EditText>(R.id.emailView)
            cancel = true
        } else if (!isEmailValid(emailAddress)) {
            requireView().findViewById<EditText>(R.id.emailView).error = getString(R.string.error_invalid_email)
            focusView = requireView().findViewById<EditText>(R.id.emailView)
            cancel = true
        }

        // Nothing is sent while the field has an error.
        if (cancel) {
            focusView?.let {
                focusAndShowKeyboard(it)
            }
        } else {
            // Progress is shown first so the button is disabled before the request goes out.
            showProgress(true)
            resetPassword(emailAddress)
        }
    }

    private fun resetPassword(email: String) {
        // The failure path calls requireContext and requireView, so it runs only while the
        // fragment is added and still has its view when the callback runs.
        UserClient.requestPasswordResetForEmail(email) { error ->
            if (error != null) {
                // Every failure is logged, even when the UI is no longer there to show it.
                Log.e(TAG, error.message, error)
                if (isAdded && view != null) resetPasswordFailed(error.message)
            } else {
                EventService.logEvent("reset_password_requested")
                this.delegate?.resetPasswordFinished()
            }
        }
    }

    private fun showProgress(show: Boolean) {
        // Unlike the login form, the spinner's visibility is never changed here; only its alpha is
        // animated.
        showingProgress = show

        requireView().findViewById<EditText>(R.id.emailView).isEnabled = !show

        animateShowView(requireView().findViewById<SpinKitView>(R.id.progressView), show)
        animateShowView(requireView().findViewById<Button>(R.id.resetPasswordButton), !show)
        requireView().findViewById<Button>(R.id.resetPasswordButton).isEnabled = !show
    }

    /**
     * Fades the view to alpha 1 or 0 over the platform's short animation time.
     */
    private fun animateShowView(view: View, show: Boolean) {
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
        view.animate().setDuration(shortAnimTime.toLong()).alpha((if (show) 1 else 0).toFloat())
    }

    /**
     * matches() requires the whole string to fit the email pattern.
     */
    private fun isEmailValid(email: String): Boolean {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    companion object {

        /**
         * Attaches an empty arguments bundle; no arguments are read.
         */
        fun newInstance(): ResetPasswordFragment {
            val fragment = ResetPasswordFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Bundle key for the showingProgress flag.
         */
        private const val ARG_SHOWING_PROGRESS = "showing_progress"
        /**
         * Log tag for reset failures.
         */
        private const val TAG = "ResetPasswordFragment"
    }
}
