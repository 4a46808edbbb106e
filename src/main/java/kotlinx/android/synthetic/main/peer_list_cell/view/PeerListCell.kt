// Stand-in for the synthetic view properties that kotlin-android-extensions generates for layout peer_list_cell (View receiver).
package kotlinx.android.synthetic.main.peer_list_cell.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvevan.detour.R

// Looked up in the cell on each use; like the plugin's properties they are platform types.

val View.leaderTextView get() = findViewById<TextView>(R.id.leaderTextView)

val View.peer_display_name get() = findViewById<TextView>(R.id.peer_display_name)

val View.removeFromGroupButton get() = findViewById<View>(R.id.removeFromGroupButton)

val View.peer_status_icon get() = findViewById<ImageView>(R.id.peer_status_icon)

val View.invitation_spinner get() = findViewById<View>(R.id.invitation_spinner)
