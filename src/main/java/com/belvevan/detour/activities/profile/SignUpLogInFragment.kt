/*
 * Shows the profile tab's screen for a signed-out user and wires its buttons to Facebook login,
 * account creation, login and a help messenger. Views are looked up lazily from the inflated
 * layout, so they can only be read once onCreateView has returned a view. The Facebook flow shares
 * one CallbackManager between the click handler and onActivityResult. onActivityResult forwards
 * the login result into that manager so the connect callback can fire. A progress indicator runs
 * for the whole connect call and is stopped before the result is handled.
 */
package com.belvevan.detour.activities.profile

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import com.belvevan.detour.R
import com.belvevan.detour.activities.NavigationController
import com.belvevan.detour.activities.ProgressFragment
import com.belvevan.detour.activities.auth.AuthenticateActivity
import com.belvevan.detour.core.IntercomManager
import com.belvevan.detour.core.UserClient
import com.facebook.CallbackManager

class SignUpLogInFragment : Fragment() {
    /**
     * Each lazy view calls view!!, so reading one before onViewCreated throws; it is resolved on
     * first access and then cached for the fragment instance.
     */
    private val mainContent: ConstraintLayout by lazy { view!!.findViewById<ConstraintLayout>(R.id.main_content) }
    private val bottomNavView: BottomNavigationView by lazy { view!!.findViewById<BottomNavigationView>(R.id.bottom_navigation) }
    private val helpButton by lazy { view!!.findViewById<ImageButton>(R.id.help_button) }
    private val createAccountButton by lazy { view!!.findViewById<CardView>(R.id.create_account_button) }
    private val logInWithFacebook by lazy { view!!.findViewById<CardView>(R.id.log_in_with_facebook_button) }
    private val logInButton by lazy { view!!.findViewById<RelativeLayout>(R.id.log_in_button) }
    /**
     * Created with the fragment, so the same instance registers the Facebook callback and later
     * receives the activity result.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    companion object {
        private val TAG = SignUpLogInFragment::class.java.simpleName

        fun newInstance(): SignUpLogInFragment {
            return SignUpLogInFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sign_up_log_in, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        NavigationController.configureNavigationBar(bottomNavView, mainContent.id)
        helpButton.setOnClickListener { IntercomManager.presentMessenger() }
        logInWithFacebook.setOnClickListener {
            // requireActivity throws if the fragment is detached; the activity is captured so the
            // result callback can reach its fragment manager.
            requireActivity().let { activity ->
                ProgressFragment.startProgress(activity.supportFragmentManager)
                UserClient.connectWithFacebook(
                    fragment = this,
                    callbackManager = callbackManager
                ) { result ->
                    ProgressFragment.stopProgress()
                    when (result) {
                        is UserClient.FacebookConnectResult.Success -> {
                            // On success, popping the back stack leaves this sign-in screen and
                            // returns to the previous entry.
                            activity.supportFragmentManager.popBackStack()
                        }
                        is UserClient.FacebookConnectResult.Cancel -> {

                        }
                        is UserClient.FacebookConnectResult.Error -> {
                            // Indefinite length keeps the error on screen until the user taps OK,
                            // which dismisses it.
                            val errorSnackbar = Snackbar.make(mainContent, R.string.sign_up_log_in_continue_with_facebook_failed, Snackbar.LENGTH_INDEFINITE)
                            errorSnackbar.setAction(android.R.string.ok) {
                                errorSnackbar.dismiss()
                            }
                            errorSnackbar.show()
                        }
                    }
                }
            }
        }
        // The create-account and log-in buttons open the same AuthenticateActivity and differ only
        // in the mode passed.
        createAccountButton.setOnClickListener {
            startActivity(AuthenticateActivity.getIntent(context = requireContext(), mode = AuthenticateActivity.AuthMode.SIGNUP))
        }
        logInButton.setOnClickListener {
            startActivity(AuthenticateActivity.getIntent(context = requireContext(), mode = AuthenticateActivity.AuthMode.AUTHENTICATE))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding here is how the Facebook login result reaches callbackManager; without it the
        // connect callback would not receive a result.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so the profile item is highlighted again, for example after
        // returning from AuthenticateActivity.
        NavigationController.selectItem(bottomNavView, R.id.nav_profile)
    }
}
