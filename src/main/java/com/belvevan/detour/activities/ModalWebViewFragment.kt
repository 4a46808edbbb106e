package com.belvevan.detour.activities

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.extensions.htmlDocumentForMarkdown

class ModalWebViewFragment : DialogFragment() {

  companion object {
    private const val TITLE_KEY = "TITLE_KEY"
    private const val CONTENT_KEY = "CONTENT_KEY"

    /**
     * Create a modal web view with the given title and content
     *
     * @param title The title of the modal
     * @param content The content to display
     *
     * @return The modal view fragment
     */
    fun newInstance(title: String?, content: String?): ModalWebViewFragment {
      val fragment = ModalWebViewFragment()
      val args = Bundle()
      args.putString(TITLE_KEY, title)
      args.putString(CONTENT_KEY, content)
      // Title and content travel in the arguments Bundle so a fragment the system recreates
      // through the no-argument constructor still has them.
      fragment.arguments = args
      return fragment
    }
  }

  private var title: String? = null
  private var content: String? = null

  // region - DialogFragment Lifecycle Methods
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // setStyle takes effect only if called before the dialog is created, which is why it sits in
    // onCreate.
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme)

    // Both fields stay null when no arguments were set, and onViewCreated then shows nothing.
    arguments?.apply {
      title = getString(TITLE_KEY, null)
      content = getString(CONTENT_KEY, null)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_modal_web_view, container, false)
    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // This runs before the early returns below, so every path leaves a working close button.
    setupCloseButton()

    // A null content or a null HTML result returns here, before the title and web view are filled
    // in. The close button is already wired, so the empty modal can still be dismissed.
    val htmlData = (content ?: return).htmlDocumentForMarkdown(requireContext())
    if (null == htmlData) return

    val titleView = this.view!!.findViewById<TextView>(R.id.title_label)
    titleView.text = title

    val webView = this.view!!.findViewById<WebView>(R.id.content_webview)
    webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null)
  }
  // endregion - DialogFragment Lifecycle Methods

  // region - Set Up Methods
  /**
   * Setup the close button on the modal view to close the modal when clicked
   */
  private fun setupCloseButton() {
    val closeButton = view!!.findViewById<ImageButton>(R.id.close_button)
    closeButton.setOnClickListener {
      dismiss()
    }
  }
  // endregion - Set Up Methods
}
