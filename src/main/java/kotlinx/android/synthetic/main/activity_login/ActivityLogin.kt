// Stand-in for the synthetic view properties that kotlin-android-extensions generates for layout activity_login.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.belvevan.detour.R

// Looked up on each use; like the plugin's properties they are platform types.

val Activity.rootView get() = findViewById<View>(R.id.rootView)

val Activity.fragment_root get() = findViewById<FrameLayout>(R.id.fragment_root)
