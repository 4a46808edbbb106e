/*
 * A LinearLayout inflated from R.layout.expandable_web_view shows a tappable header above an HTML
 * web view, tracking its open state in expanded, which starts false. setup hides both header and
 * web view when the body is null or empty. Otherwise it loads the body wrapped by htmlWithTemplate
 * and installs a click listener on the header. Each click flips the flag, resizes the web view
 * frame between zero height and wrap content, rotates the arrow, and asks the given container to
 * lay out again.
 */
package com.belvevan.detour.activities

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.extensions.htmlWithTemplate

class ExpandableWebView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var expanded: Boolean = false

    init {
        inflate(context, R.layout.expandable_web_view, this)
    }

    fun setup(htmlBody: String?, container: ViewGroup, headerTitleResource: Int, tourColor: Int? = null) {

        if (htmlBody == null || htmlBody.isEmpty()) {
            // With no text to show, the header and the web view are both hidden
            hideExpandableHtmlSection(findViewById(R.id.header), findViewById(R.id.webView))
        } else {
            // linkColor passes the optional tour colour to the HTML template; null leaves the
            // choice to htmlWithTemplate.
            val html = htmlBody?.htmlWithTemplate(context, linkColor = tourColor)
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            findViewById<TextView>(R.id.headerText).text = context.getString(headerTitleResource)
            findViewById<RelativeLayout>(R.id.header).setOnClickListener {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Starting a delayed transition on the container before the layout params
                    // change makes the resize animate; this transitions API exists only from
                    // KitKat, so older devices resize instantly.
                    TransitionManager.beginDelayedTransition(container)
                }

                if (expanded) {
                    expanded = false
                    // A height of 0 collapses the frame while keeping it in the layout; the arrow
                    // returns to 0 degrees, versus 180 when expanded.
                    findViewById<FrameLayout>(R.id.webViewFrame).layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0)
                    findViewById<ImageView>(R.id.expandArrow).animate().rotation(0f)
                } else {
                    expanded = true
                    findViewById<FrameLayout>(R.id.webViewFrame).layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    findViewById<ImageView>(R.id.expandArrow).animate().rotation(180f)
                }

                // Relayout is requested on the container rather than this view so surrounding
                // siblings move to fit the new frame height.
                container.requestLayout()
            }
        }
    }

    fun setDrawable(drawable: Drawable?) {
        findViewById<ImageView>(R.id.headerIcon).setImageDrawable(drawable)
    }

    private fun hideExpandableHtmlSection(header: RelativeLayout, webView: WebView) {
        webView.visibility = View.GONE;
        header.visibility = View.GONE;
    }
}
