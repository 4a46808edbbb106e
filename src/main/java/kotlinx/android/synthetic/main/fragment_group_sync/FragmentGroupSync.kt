// Stand-in for the synthetic view properties that kotlin-android-extensions generates for layout fragment_group_sync.
package kotlinx.android.synthetic.main.fragment_group_sync

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.belvevan.detour.R

/**
 * The view with this id in the fragment's view, or null when the fragment has no view. Class.cast
 * keeps the result a platform type, as the plugin's properties are, so callers may use it with or
 * without a null check.
 */
private fun <T : View> Fragment.find(id: Int, type: Class<T>) = type.cast(view?.findViewById<View>(id))

val Fragment.exitButton get() = find(R.id.exitButton, View::class.java)

val Fragment.groupSyncInstructions get() = find(R.id.groupSyncInstructions, TextView::class.java)

val Fragment.groupSyncButtonRoot get() = find(R.id.groupSyncButtonRoot, ViewGroup::class.java)

val Fragment.leave_group_button get() = find(R.id.leave_group_button, View::class.java)

val Fragment.group_peer_list get() = find(R.id.group_peer_list, ListView::class.java)

val Fragment.group_sync_add_a_friend get() = find(R.id.group_sync_add_a_friend, View::class.java)

val Fragment.group_sync_add_a_friend_root get() = find(R.id.group_sync_add_a_friend_root, View::class.java)

val Fragment.group_sync_qr_frame get() = find(R.id.group_sync_qr_frame, View::class.java)

val Fragment.group_sync_qr_image get() = find(R.id.group_sync_qr_image, ImageView::class.java)

val Fragment.group_sync_your_name get() = find(R.id.group_sync_your_name, TextView::class.java)

val Fragment.group_sync_title_bar get() = find(R.id.group_sync_title_bar, View::class.java)

val Fragment.group_sync_group_frame get() = find(R.id.group_sync_group_frame, View::class.java)
