/*
 * Shows the welcome screen and turns its four buttons into calls on the host's Delegate. The
 * message arrives through the arguments bundle that newInstance fills, and onViewCreated reads it
 * back into the label. onAttach binds the host as delegate and onDetach drops it, so a tap or
 * guest callback that lands after detach reaches no one. Only the guest path does work here: it
 * shows progress, asks UserClient for an anonymous user, then either tells the delegate or shows
 * the error in a Snackbar.
 */
package com.belvevan.detour.activities.auth

import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.ProgressFragment
import com.belvevan.detour.activities.requireView
import com.belvevan.detour.core.UserClient

/**
 * First screen of AuthenticateActivity: the welcome message and the ways in (log in, sign up,
 * Facebook, guest). The host activity must implement Delegate.
 */
class WelcomeFragment : Fragment() {

    private var delegate: Delegate? = null

    /**
     * Read again on each access; missing arguments or a missing key give an empty message, which
     * hides the label.
     */
    private val welcomeMessage: String
        get() = arguments?.getString(ARG_WELCOME_MESSAGE) ?: ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty message (the default) hides the label.
        val messageLabel = requireView().findViewById<TextView>(R.id.welcome_message_label)
        messageLabel.text = welcomeMessage
        // isBlank rather than isEmpty, so a message of only spaces also hides the label.
        messageLabel.visibility = if (welcomeMessage.isBlank()) View.GONE else View.VISIBLE

        requireView().findViewById<View>(R.id.log_in_button).setOnClickListener { delegate?.onWelcomeLogInPressed() }
        requireView().findViewById<View>(R.id.create_account_button).setOnClickListener { delegate?.onWelcomeSignUpPressed() }
        requireView().findViewById<View>(R.id.log_in_with_facebook_button).setOnClickListener { delegate?.onWelcomeContinueWithFacebookPressed() }
        requireView().findViewById<View>(R.id.continue_as_guest_button).setOnClickListener { continueAsGuest() }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Delegate) {
            this.delegate = context
        } else {
            // A host that is not a Delegate fails as soon as it attaches, not later when a button
            // is tapped.
            throw RuntimeException("$context must implement Delegate")
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.delegate = null
    }

    /**
     * A guest still gets an (anonymous) account, so that purchases and ownerships have a user.
     * When a user already exists, UserClient hands that one back without a request.
     */
    private fun continueAsGuest() {
        ProgressFragment.startProgress(requireFragmentManager())
        UserClient.createAnonymousUser(requireContext()) { _, error ->
            ProgressFragment.stopProgress()
            if (error == null) {
                delegate?.continueAsGuestFinished()
            } else {
                // Falls back to the app's string, then to a fixed text when the fragment is
                // detached and context is null.
                val message = error.message ?: context?.getString(R.string.unknown_api_error) ?: "Unknown error"
                // No Snackbar when the view is gone by the time the callback runs.
                view?.let {
                    Snackbar.make(it, message, Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }

    interface Delegate {
        fun onWelcomeLogInPressed()
        fun onWelcomeSignUpPressed()
        fun onWelcomeContinueWithFacebookPressed()
        fun continueAsGuestFinished()
    }

    companion object {
        private const val ARG_WELCOME_MESSAGE = "welcome_message"

        fun newInstance(welcomeMessage: String): WelcomeFragment {
            val fragment = WelcomeFragment()
            val args = Bundle()
            args.putString(ARG_WELCOME_MESSAGE, welcomeMessage)
            fragment.arguments = args
            return fragment
        }
    }
}
