// Stand-in for the synthetic view properties that kotlin-android-extensions generates for layout view_compass (View receiver).
package kotlinx.android.synthetic.main.view_compass.view

import android.view.View
import com.belvevan.detour.R
import com.belvevan.detour.activities.views.CompassTickMarksView

// Looked up on each use; like the plugin's properties it is a platform type.

val View.bezelView get() = findViewById<CompassTickMarksView>(R.id.bezelView)
