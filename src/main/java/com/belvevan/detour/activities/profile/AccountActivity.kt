/*
 * Hosts the account settings fragment in a single frame and closes itself when the bus reports a
 * logout. It listens to the bus only between onResume and onPause, so a logout posted while it is
 * paused is not seen here.
 */
package com.belvevan.detour.activities.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.support.v7.app.AppCompatActivity
import com.belvevan.detour.R
import com.belvevan.detour.activities.accountsettings.AccountSettingsRootFragment
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.UserClient
import com.squareup.otto.Subscribe

class AccountActivity : AppCompatActivity() {

    val mainContent: FrameLayout by lazy { findViewById<FrameLayout>(R.id.main_content) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account)

        // Runs on every create, including recreation, so it replaces any fragment the manager
        // restored with a fresh settings root.
        supportFragmentManager
                .beginTransaction()
                .replace(mainContent.id, AccountSettingsRootFragment())
                .commit()
    }

    override fun onResume() {
        super.onResume()

        AppBus.get().register(this)
    }

    override fun onPause() {
        super.onPause()

        AppBus.get().unregister(this)
    }

    @Subscribe
    fun onUserLoggedOut(event: UserClient.Event.UserLoggedOut) {
        finish()
    }

    companion object {

        fun getIntent(context: Context) = Intent(context, AccountActivity::class.java)
    }
}
