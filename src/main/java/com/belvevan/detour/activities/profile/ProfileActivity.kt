/*
 * Shows either the profile fragment or the sign-up/log-in fragment, depending on whether
 * UserClient reports a logged-in user, and swaps between them when login or logout events arrive
 * on the bus. showProfile runs on create, on every resume and on each of those events. Fragment
 * tags let it skip the transaction when the right fragment is already in place.
 */
package com.belvevan.detour.activities.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.support.v7.app.AppCompatActivity
import com.belvevan.detour.R
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.UserClient
import com.squareup.otto.Subscribe

class ProfileActivity : AppCompatActivity() {

    private val mainContent by lazy { findViewById<FrameLayout>(R.id.main_content) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        showProfile()
    }

    override fun onResume() {
        super.onResume()

        // Upon resume we'll refresh profile fragment if needed.
        showProfile()

        // Registered after showProfile and dropped in onPause, so events posted while paused are
        // missed, and the check at resume picks up any login change made in the meantime.
        AppBus.get().register(this)
    }

    override fun onPause() {
        super.onPause()
        AppBus.get().unregister(this)
    }

    private fun showProfile() {
        if (UserClient.isLoggedIn) {
            // Checking the tag keeps repeated calls from replacing, and so resetting, a fragment
            // that is already shown.
            if (supportFragmentManager.findFragmentByTag(PROFILE_FRAGMENT_TAG) == null) {
                supportFragmentManager.beginTransaction()
                        .replace(mainContent.id, ProfileFragment.newInstance(), PROFILE_FRAGMENT_TAG)
                        .commit()
            }
        } else {
            if (supportFragmentManager.findFragmentByTag(SIGNUP_LOGIN_FRAGMENT_TAG) == null) {
                supportFragmentManager.beginTransaction()
                        .replace(mainContent.id, SignUpLogInFragment.newInstance(), SIGNUP_LOGIN_FRAGMENT_TAG)
                        .commit()
            }
        }
    }

    @Subscribe
    fun onUserLoggedIn(event: UserClient.Event.UserLoggedIn) {
        showProfile()
    }

    @Subscribe
    fun onUserLoggedOut(event: UserClient.Event.UserLoggedOut) {
        showProfile()
    }

    companion object {
        private const val TAG = "ProfileActivity"
        private const val PROFILE_FRAGMENT_TAG = "PROFILE_FRAGMENT_TAG"
        private const val SIGNUP_LOGIN_FRAGMENT_TAG = "SIGNUP_LOGIN_FRAGMENT_TAG"

        fun getIntent(context: Context): Intent = Intent(context, ProfileActivity::class.java)
    }
}
