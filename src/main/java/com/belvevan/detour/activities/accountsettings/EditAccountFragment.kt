/*
 * Runs the edit-account form: the fields are prefilled from UserClient.currentUser, and the four
 * values are sent to UserClient.updateCurrentUser when the user submits. Submitting happens
 * through either the save button or the Done action on the postal code field, both of which go
 * through onDonePressed. A ProgressFragment is shown for the length of the request. The callback
 * stops it and then either pops the back stack or shows an error Snackbar. The keyboard is hidden
 * on submit and on pause.
 */
package com.belvevan.detour.activities.accountsettings

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText

import com.belvevan.detour.R
import com.belvevan.detour.activities.ProgressFragment
import com.belvevan.detour.activities.hideKeyboard
import com.belvevan.detour.activities.requireView
import com.belvevan.detour.apiclient.models.User
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.service.EventService

class EditAccountFragment : AccountSettingsBaseFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val user: User? = UserClient.currentUser

        // With no current user the fields keep whatever the layout inflated.
        if (user != null) {
            requireView().findViewById<EditText>(R.id.firstNameEditText).setText(user.firstName)
            requireView().findViewById<EditText>(R.id.lastNameEditText).setText(user.lastName)
            requireView().findViewById<EditText>(R.id.emailEditText).setText(user.email)
            requireView().findViewById<EditText>(R.id.postalCodeEditText).setText(user.zip)
        }

        // The postal code field submits on Done just like the save button does.
        requireView().findViewById<EditText>(R.id.postalCodeEditText).setOnEditorActionListener { _, actionId, _ ->
            var isHandled = false

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onDonePressed()
                isHandled = true
            }

            isHandled
        }

        requireView().findViewById<Button>(R.id.save_button).setOnClickListener {
            onDonePressed()
        }
    }

    override fun onResume() {
        super.onResume()

        // Rebuilds the menu so the title is set again, and logs a view event on every resume.
        activity?.invalidateOptionsMenu()
        EventService.logEvent("edit_account_viewed")
    }

    override fun onPause() {
        super.onPause()

        this.hideKeyboard()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        (activity as? AppCompatActivity)?.supportActionBar?.title = getString(R.string.edit_account)
    }

    /**
     * Reads all four fields as strings and does no validation here, so empty fields are sent as
     * empty strings.
     */
    fun onDonePressed() {
        this.hideKeyboard()

        val firstName: String = requireView().findViewById<EditText>(R.id.firstNameEditText).text.toString()
        val lastName: String = requireView().findViewById<EditText>(R.id.lastNameEditText).text.toString()
        val email: String = requireView().findViewById<EditText>(R.id.emailEditText).text.toString()
        val postalCode: String = requireView().findViewById<EditText>(R.id.postalCodeEditText).text.toString()

        editAccount(firstName, lastName, email, postalCode)
    }

    private fun editAccount(firstName: String, lastName: String, email: String, zipCode: String) {
        // The anchor view is captured before the request starts, so the callback does not need to
        // look it up again.
        val snackBarRoot: View = requireView().findViewById(R.id.firstNameEditText)
        startProgress()

        // The arguments here are passed in the order email, first name, last name, zip, which
        // differs from the parameter order of editAccount.
        UserClient.updateCurrentUser(email, firstName, lastName, zipCode) { throwable ->
            stopProgress()

            if (throwable != null) {
                // The Snackbar is shown only while the fragment is attached, since it needs
                // resources. The error is logged either way.
                if (isAdded) {
                    val errorMessage: String = resources.getString(R.string.account_update_error)
                    Snackbar.make(snackBarRoot, errorMessage, Snackbar.LENGTH_LONG).show()
                }
                Log.e(TAG, throwable.message, throwable)
            } else {
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }

    private fun startProgress() {
        ProgressFragment.startProgress(fragmentManager)
    }

    private fun stopProgress() {
        ProgressFragment.stopProgress()
    }

    companion object {
        val TAG: String = "EditAccountFragment"
    }
}
