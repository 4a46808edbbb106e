/*
 * Extension functions on Fragment hide or show the soft keyboard through the host activity's
 * InputMethodManager. They do nothing when the fragment is not attached or the service is
 * unavailable. hideKeyboard and showKeyboard act on whichever view currently has focus and skip
 * when none does, while focusAndShowKeyboard first gives focus to a chosen EditText.
 */
package com.belvevan.detour.activities

import android.content.Context
import android.support.v4.app.Fragment
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun Fragment.hideKeyboard() {
    val activity = activity ?: return
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    if (imm != null) {
        val view = activity.currentFocus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}

fun Fragment.showKeyboard() {
    val activity = activity ?: return
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    if (imm != null) {
        val view = activity.currentFocus
        if (view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}

fun Fragment.focusAndShowKeyboard(editText: EditText) {
    val activity = activity ?: return
    editText.requestFocus()
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    if (imm != null) {
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
