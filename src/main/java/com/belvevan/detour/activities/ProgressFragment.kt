/*
 * Shows a frameless loading dialog with a tinted animated vector, driven through the companion's
 * start and stop calls. startProgress builds a new fragment, marks it as progressing, shows it and
 * keeps it in a shared field. stopProgress clears the flag, dismisses it and drops the reference.
 * The drawable is attached in onStart, animated from onResume and halted in onStop.
 */
package com.belvevan.detour.activities

import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.res.ResourcesCompat
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.os.Bundle
import com.belvevan.detour.R

/**
 * A fragment that displays a loading animation
 */
class ProgressFragment : DialogFragment() {

companion object {
    private const val TAG = "ProgressFragment"
    /**
     * Holds one fragment at a time, so stopProgress acts on whichever one startProgress stored
     * last.
     */
    private var progressFragment: ProgressFragment? = null

    /**
     * Start progress with the given [fragmentManager]
     *
     * @param fragmentManager The FragmentManager instance to use when starting the dialog
     */
    fun startProgress(fragmentManager: FragmentManager?) {
      progressFragment = ProgressFragment().apply {
        isProgressing = true
        show(fragmentManager, null)
      }
    }

    /**
     * Stop the active progress fragment
     */
    fun stopProgress() {
      progressFragment?.apply {
        isProgressing = false
        // The try lets the reference still be cleared even when dismiss fails.
        try {
          dismiss()
        } catch (e: IllegalStateException) {
          Log.w(TAG, "Failed to stop fragment", e)
        }
        progressFragment = null
      }
    }
  }

  private var isProgressing: Boolean = false
  /**
   * The view lookup needs the inflated view, so the first access must come after onCreateView,
   * which onStart satisfies.
   */
  private val progressImageView: ImageView by lazy {
    view!!.findViewById<ImageView>(R.id.progress_image)
  }
  /**
   * Null when the drawable cannot be created, so the safe calls below skip tinting, starting and
   * stopping.
   */
  private val loadingImage: AnimatedVectorDrawableCompat? by lazy {
    val activity = requireActivity()
    val drawable = AnimatedVectorDrawableCompat.create(
      requireContext(), R.drawable.ic_loading_animated)
    drawable?.setTint(
      ResourcesCompat.getColor(resources, R.color.DetourGreenPressed, activity.theme))
    return@lazy drawable
  }

  // region Dialog Fragment Methods
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_progress, container, false)
    return view
  }

  override fun onStart() {
    super.onStart()
    progressImageView.setImageDrawable(loadingImage)
  }

  override fun onResume() {
    super.onResume()

    loadingImage?.start()
    // Swallow the back key while progress is running
    dialog.setOnKeyListener { _, keyCode, _ ->
      keyCode == KeyEvent.KEYCODE_BACK && isProgressing
    }
  }

  override fun onStop() {
    super.onStop()
    // Pairs with the start in onResume so the animation does not run while the dialog is hidden.
    loadingImage?.stop()
  }
  // endregion Dialog Fragment Methods
}
