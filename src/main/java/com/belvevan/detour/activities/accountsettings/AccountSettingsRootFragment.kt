/*
 * Builds the root account settings screen, whose buttons confirm sign-out, open the app store,
 * restore purchases, or push the edit account, change password and about screens. onCreateView
 * records the parent container's id, and onViewCreated uses it so each pushed screen lands in that
 * same container. Between onResume and onPause the fragment is registered on the app bus, and user
 * refresh or login events redraw the options menu, which sets the action bar title.
 */
package com.belvevan.detour.activities.accountsettings

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.belvevan.detour.R
import com.belvevan.detour.activities.pushFragment
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.AppRater
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.iab.IabManager
import com.belvevan.detour.service.EventService
import com.squareup.otto.Subscribe

class AccountSettingsRootFragment : AccountSettingsBaseFragment() {

    /**
     * Id of the parent ViewGroup passed to onCreateView, stays null when the layout is inflated
     * without a container.
     */
    private var containerId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        containerId = container?.id
        return inflater.inflate(R.layout.fragment_account_settings_root, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no recorded container, the pushed fragments receive View.NO_ID as their root view
        // id.
        val fragmentContainerId = containerId ?: View.NO_ID
        // Context and activity are fetched once here, while the fragment is attached, and the
        // click lambdas below reuse them rather than calling requireContext or requireActivity at
        // click time.
        val ctx = requireContext()
        val act = requireActivity()
        getView()!!.findViewById<Button>(R.id.signOutButton).setOnClickListener {
            // Sign-out only happens after the user confirms, and the cancel button has an empty
            // handler, so it only closes the dialog.
            val alertDialog = AlertDialog.Builder(ctx)
                .setTitle(R.string.account_settings_log_out_title)
                .setMessage(R.string.account_settings_log_out_question)
                .setPositiveButton(R.string.account_settings_log_out_action) { _, _ ->
                    UserClient.logOut()
                }
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .create()

            alertDialog.show()
        }

        getView()!!.findViewById<Button>(R.id.editAccountButton).setOnClickListener {
            // Edit account, change password and about all go through pushFragment with the same
            // container id, each under its own tag.
            act.pushFragment(
                fragmentCreator = { EditAccountFragment() },
                tag = EditAccountFragment.TAG,
                rootViewId = fragmentContainerId
            )
        }

        getView()!!.findViewById<Button>(R.id.changePasswordButton).setOnClickListener {
            act.pushFragment(
                fragmentCreator = { ChangePasswordFragment.newInstance() },
                tag = ChangePasswordFragment.TAG,
                rootViewId = fragmentContainerId)
        }

        getView()!!.findViewById<Button>(R.id.rateAppButton).setOnClickListener {
            AppRater.goToAppStore(act)
        }

        getView()!!.findViewById<Button>(R.id.restorePurchasesButton).setOnClickListener {
            // The restore call is placed between activate and deactivate, all with the same
            // activity.
            IabManager.activate(act)
            IabManager.restorePurchases()
            IabManager.deactivate(act)
        }

        getView()!!.findViewById<Button>(R.id.aboutButton).setOnClickListener {
            act.pushFragment(
                fragmentCreator = { AboutFragment() },
                tag = AboutFragment::class.java.simpleName,
                rootViewId = fragmentContainerId)
        }
    }

    override fun onResume() {
        super.onResume()
        EventService.logEvent("account_viewed")
        // Registration here is matched by unregistering in onPause, so the subscribe methods below
        // only receive events while the fragment is resumed.
        AppBus.get().register(this)
        // Invalidating the menu makes onCreateOptionsMenu run again, which puts this screen's
        // title back on the action bar.
        activity?.invalidateOptionsMenu()
    }

    override fun onPause() {
        super.onPause()
        AppBus.get().unregister(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.activity_account_title)
    }

    /**
     * Both bus handlers only invalidate the options menu, and the event contents are not read.
     */
    @Subscribe
    fun onUserChanged(event: UserClient.Event.UserRefreshed) {
        activity?.invalidateOptionsMenu()
    }

    @Subscribe
    fun onUserLoggedIn(event: UserClient.Event.UserLoggedIn) {
        activity?.invalidateOptionsMenu()
    }

    companion object {
        val TAG: String = AccountSettingsRootFragment::class.java.simpleName

        /**
         * Returns a fragment with an empty arguments bundle, since no options are passed in.
         */
        fun newInstance(): AccountSettingsRootFragment {
            val args = Bundle()
            val fragment = AccountSettingsRootFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
