/*
 * Hosts the sign-in screens as fragments inside one container and ends itself once a flow
 * succeeds. getIntent puts a mode and a welcome message into the Intent, and onCreate reads them
 * back to pick the first fragment. Each fragment then calls back through its Delegate interface.
 * Those callbacks either push the next fragment onto the same container or finish the activity.
 * Facebook sign-in also relies on onActivityResult handing results to the shared callbackManager.
 */
package com.belvevan.detour.activities.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import com.belvevan.detour.R
import com.belvevan.detour.activities.ProgressFragment
import com.belvevan.detour.activities.pushFragment
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.service.EventService
import com.facebook.CallbackManager
import kotlinx.android.synthetic.main.activity_login.*

class AuthenticateActivity: FragmentActivity(),
        WelcomeFragment.Delegate,
        LoginFragment.Delegate,
        CreateAccountFragment.Delegate,
        ResetPasswordFragment.Delegate {

    // The same callback manager is passed to UserClient.connectWithFacebook and fed by
    // onActivityResult, so it has to live as long as the activity.
    private val callbackManager = CallbackManager.Factory.create()

    enum class AuthMode {
        DEFAULT,
        AUTHENTICATE,
        SIGNUP
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val welcomeMessage = intent.getStringExtra(WELCOME_MESSAGE_KEY) ?: ""

        // A missing extra, or one that is not an AuthMode, gives null through the safe cast.
        val authMode = intent.getSerializableExtra(AUTH_MODE_EXTRA) as? AuthMode

        // Without a mode there is no screen to show, so the activity closes straight away.
        if (authMode == null) {
            finish()
            return
        }

        val fragment: Fragment
        val fragmentTag: String

        when(authMode) {
            AuthMode.DEFAULT -> {
                fragmentTag = WELCOME_FRAGMENT_TAG
                fragment = WelcomeFragment.newInstance(welcomeMessage)
            }
            AuthMode.AUTHENTICATE -> {
                fragmentTag = LOGIN_FRAGMENT_TAG
                fragment = LoginFragment.newInstance()
            }
            AuthMode.SIGNUP -> {
                fragmentTag = CREATE_ACCOUNT_FRAGMENT_TAG
                fragment = CreateAccountFragment.newInstance()
            }
        }

        // After recreation the fragment manager restores the earlier fragments itself, so adding
        // again would stack a duplicate. The fragment built above is then simply discarded.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(fragment_root.id, fragment, fragmentTag)
                    .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not only on first launch, so returning from another activity
        // counts again.
        EventService.logEvent("authenticate_viewed")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result here lets the Facebook callback given to
        // UserClient.connectWithFacebook fire at all.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    // WelcomeFragment.Delegate
    override fun onWelcomeLogInPressed() {
        pushLoginFragment()
    }

    private fun pushLoginFragment() {
        pushFragment(LoginFragment.Companion::newInstance, LOGIN_FRAGMENT_TAG, R.id.fragment_root)
    }

    override fun onWelcomeSignUpPressed() {
        pushFragment(CreateAccountFragment.Companion::newInstance, CREATE_ACCOUNT_FRAGMENT_TAG, R.id.fragment_root)
    }

    override fun onWelcomeContinueWithFacebookPressed() {
        // The progress indicator is stopped at the start of the callback for every result, so none
        // of the three outcomes leaves it showing.
        ProgressFragment.startProgress(supportFragmentManager)
        UserClient.connectWithFacebook(this, callbackManager) { result ->
            ProgressFragment.stopProgress()
            when(result) {
                is UserClient.FacebookConnectResult.Success -> finish()
                is UserClient.FacebookConnectResult.Cancel -> { /* NO OP */ }
                is UserClient.FacebookConnectResult.Error -> {
                    // The message stays on screen until the user taps OK.
                    val snackbar = Snackbar.make(fragment_root, getString(R.string.authenticate_continue_with_facebook_error), Snackbar.LENGTH_INDEFINITE)
                    snackbar.setAction(android.R.string.ok, { snackbar.dismiss() })
                    snackbar.show()
                }
            }
        }
    }

    override fun continueAsGuestFinished() {
        finish()
    }

    override fun loginFinished() {
        finish()
    }

    override fun onLogInForgotPasswordPressed() {
        pushFragment(ResetPasswordFragment.Companion::newInstance, RESET_PASSWORD_FRAGMENT_TAG, R.id.fragment_root)
    }

    override fun accountCreated() {
        finish()
    }

    override fun anonymousAccountUpdated() {
        finish()
    }

    override fun resetPasswordFinished() {
        // Pops back-stack entries down to and including the one named with the reset tag, leaving
        // the screen that pushed it on top.
        supportFragmentManager.popBackStack(RESET_PASSWORD_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        Snackbar.make(rootView, R.string.password_was_reset, Snackbar.LENGTH_SHORT).show()
    }

    companion object {
        private const val AUTH_MODE_EXTRA = "AUTH_MODE_EXTRA"
        private const val WELCOME_MESSAGE_KEY = "welcome_message"

        private const val WELCOME_FRAGMENT_TAG = "welcome"
        private const val LOGIN_FRAGMENT_TAG = "login"
        private const val CREATE_ACCOUNT_FRAGMENT_TAG = "create_account"
        private const val RESET_PASSWORD_FRAGMENT_TAG = "reset_password"

        /**
         * With the defaults, the Intent opens the welcome screen with an empty message.
         */
        fun getIntent(context: Context, welcomeMessage: String = "", mode: AuthMode = AuthMode.DEFAULT): Intent {
            val intent = Intent(context, AuthenticateActivity::class.java)
            intent.putExtra(WELCOME_MESSAGE_KEY, welcomeMessage)
            intent.putExtra(AUTH_MODE_EXTRA, mode)
            return intent
        }
    }
}
