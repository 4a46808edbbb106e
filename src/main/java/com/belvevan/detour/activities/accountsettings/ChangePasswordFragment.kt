/*
 * Runs the change-password screen: it checks the old, new and confirm fields, sends the change
 * through UserClient.updatePassword, and pops the back stack once the change succeeds. Two
 * triggers call changePassword: the keyboard Done action on the confirm field and the done button.
 * changePasswordRequestPending blocks a second request while one is in flight. While the request
 * runs, disableInteraction fades the fields out and the spinner in. On failure, enableInteraction
 * reverses that fade and a Snackbar shows the error.
 */
package com.belvevan.detour.activities.accountsettings

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.hideKeyboard
import com.belvevan.detour.activities.requireView
import com.belvevan.detour.activities.showKeyboard
import com.belvevan.detour.core.UserClient
import com.github.ybq.android.spinkit.SpinKitView

class ChangePasswordFragment : AccountSettingsBaseFragment() {

    private var saveButton: MenuItem? = null
    private var doneButton: Button? = null

    /**
     * Set to true once validation passes and cleared in the updatePassword callback. While it is
     * true, changePassword returns at once, so repeated Done taps send only one request.
     */
    private var changePasswordRequestPending: Boolean = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Makes the fragment take part in the options menu, so that onCreateOptionsMenu runs and
        // sets the action bar title.
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        doneButton = requireView().findViewById<Button>(R.id.done_button)
        // The spinner starts fully transparent, and disableInteraction later fades it up to 1.
        requireView().findViewById<SpinKitView>(R.id.changePasswordProgress).alpha = 0.0f

        requireView().findViewById<EditText>(R.id.confirmNewPasswordEditText)
                .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        var isHandled = false

                        // Only the Done action is handled here. Returning false for any other
                        // action leaves it to the default editor handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            changePassword()
                            isHandled = true
                        }

                        return isHandled
                    }

                })

        doneButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changePassword()
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Each time the fragment resumes, focus moves to the old password field and the keyboard
        // opens.
        requireView().findViewById<EditText>(R.id.oldPasswordEditText).requestFocus()
        this.showKeyboard()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        (activity as? AppCompatActivity)?.supportActionBar?.title = getString(R.string.change_password)
    }

    private fun changePassword() {
        if (changePasswordRequestPending) {
            return
        }

        // All three errors are cleared first, so only the field that fails this attempt shows an
        // error.
        requireView().findViewById<EditText>(R.id.oldPasswordEditText).error = null
        requireView().findViewById<EditText>(R.id.newPasswordEditText).error = null
        requireView().findViewById<EditText>(R.id.confirmNewPasswordEditText).error = null
        val oldPassword: CharSequence? = requireView().findViewById<EditText>(R.id.oldPasswordEditText).text

        // The checks run in order: old password present, new password present, then new equals
        // confirm. The first failure marks that field, focuses it and returns without a request.
        // For example, with new "abc" and confirm "abd" the old and new checks pass and the
        // confirm field gets passwords_dont_match.
        if (oldPassword == null || oldPassword.isEmpty()) {
            setEditTextError(requireView().findViewById<EditText>(R.id.oldPasswordEditText), R.string.enter_old_password)
            return
        }
        if (requireView().findViewById<EditText>(R.id.newPasswordEditText).text == null ||
                requireView().findViewById<EditText>(R.id.newPasswordEditText).text.isEmpty()) {
            setEditTextError(requireView().findViewById<EditText>(R.id.newPasswordEditText), R.string.enter_new_password)
            return
        }
        // Both sides are converted with toString so that the text content is compared. An empty
        // confirm field with a non-empty new password fails here.
        if (requireView().findViewById<EditText>(R.id.newPasswordEditText).text.toString() !=
                requireView().findViewById<EditText>(R.id.confirmNewPasswordEditText).text.toString()
        ) {
            setEditTextError(requireView().findViewById<EditText>(R.id.confirmNewPasswordEditText), R.string.passwords_dont_match)
            return
        }

        changePasswordRequestPending = true
        disableInteraction()

        val oldPasswordString = requireView().findViewById<EditText>(R.id.oldPasswordEditText).text.toString()
        val newPasswordString = requireView().findViewById<EditText>(R.id.newPasswordEditText).text.toString()
        // The Snackbar anchor is captured before the asynchronous call because requireView may not
        // be usable when the callback runs.
        val snackBarRoot: View = requireView().findViewById(R.id.oldPasswordEditText)

        UserClient.updatePassword(newPasswordString, oldPasswordString) { error ->
            if (error != null) {
                // If the fragment is detached or its view is gone, all UI work is skipped, but the
                // pending flag is still cleared so a later attempt is not blocked.
                if (!isAdded || view == null) {
                    changePasswordRequestPending = false
                    return@updatePassword
                }
                // The error's own message is preferred, and the generic password_change_error
                // string is used only when that message is null.
                val errorMessage = error.message ?: resources.getString(R.string.password_change_error)
                Snackbar.make(snackBarRoot, errorMessage, Snackbar.LENGTH_LONG).show()

                Log.e("Detour", "Error changing password", error)

                enableInteraction()
            } else {
                // On success the fragment leaves the back stack, so interaction is not re-enabled
                // on this path.
                activity?.supportFragmentManager?.popBackStack()
            }

            // Cleared after both success and the attached-failure path, allowing another submit.
            changePasswordRequestPending = false
        }
    }

    private fun enableInteraction() {
        requireView().findViewById<CardView>(R.id.changePasswordTextFields).animate().alpha(1.0f).start()
        requireView().findViewById<SpinKitView>(R.id.changePasswordProgress).animate().alpha(0.0f).start()
        // Rebuilds the options menu, which runs onCreateOptionsMenu again.
        activity?.invalidateOptionsMenu()
    }

    private fun disableInteraction() {
        hideKeyboard()
        requireView().findViewById<CardView>(R.id.changePasswordTextFields).animate().alpha(0.0f).start()
        requireView().findViewById<SpinKitView>(R.id.changePasswordProgress).animate().alpha(1.0f).start()

        // Grey out the save button title while the request is pending
        saveButton?.isEnabled = false
        val keyBoardButtonTitle = SpannableString(saveButton?.title.toString())
        val argbtDisabledText = Color.argb(50, 255, 255, 255)
        keyBoardButtonTitle.setSpan(ForegroundColorSpan(argbtDisabledText), 0, keyBoardButtonTitle.length, 0)
        saveButton?.title = keyBoardButtonTitle
    }

    /**
     * Shows the message under the field and moves focus to it, so the user lands on the field to
     * correct.
     */
    private fun setEditTextError(editText: EditText, errorStringId: Int) {
        editText.error = resources.getString(errorStringId)
        editText.requestFocus()
    }

    companion object {
        val TAG: String = "ChangePasswordFragment"

        /**
         * Returns a fresh instance with an empty arguments bundle.
         */
        fun newInstance(): ChangePasswordFragment = ChangePasswordFragment().apply {
            arguments = Bundle()
        }
    }
}
