/*
 * Shows a list of downloaded tours built from the media directories on disk, each matched to tour
 * metadata, followed by a summary row and a remove-all row, or a single empty-state row when
 * nothing matches. The list is rebuilt on every onStart, and again whenever a tour-deleted or
 * all-deleted bus event arrives; those events are received only between onResume and onPause.
 * Swiping a tour cell toward the start passes its position to the adapter's remove. While the cell
 * slides, the swipe callback paints a red background with a white cross behind it. During the
 * removal animation, an item decoration fills the closing gap with the same red.
 */
package com.belvevan.detour.activities.profile

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View

import com.belvevan.detour.R
import com.belvevan.detour.activities.profile.viewmodel.DownloadedEmptyListViewModel
import com.belvevan.detour.activities.profile.viewmodel.DownloadedRemoveAllViewModel
import com.belvevan.detour.activities.profile.viewmodel.DownloadedSummaryViewModel
import com.belvevan.detour.activities.profile.viewmodel.DownloadedTourViewModel
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.download.MediaFileManager
import com.belvevan.detour.extensions.getLastPathSegment
import com.belvevan.detour.service.EventService
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.ui.GenericAdapter
import com.belvevan.detour.ui.recyclerview.LineSeparatorDecoration
import com.belvevan.detour.ui.viewmodel.ViewModel
import com.squareup.otto.Subscribe

class TourDownloadActivity : AppCompatActivity() {

    companion object {
        /**
         * Builds the intent that opens this screen; it carries no extras.
         */
        fun getIntent(context: Context) = Intent(context, TourDownloadActivity::class.java)
    }

    /**
     * Lazy, so findViewById runs only after setContentView in onCreate; touching it earlier would
     * find no view.
     */
    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_view) }
    /**
     * Created once per activity and kept across onStart calls, so populateViewModels replaces its
     * rows rather than swapping adapters.
     */
    private val adapter = GenericAdapter(DownloadTypeFactory())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tour_download)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val backArrow = VectorDrawableCompat.create(resources, R.drawable.ic_back_arrow, theme)
        // If create returns null, the tint is skipped and a null indicator is set below, which
        // leaves the theme's default up arrow.
        backArrow?.setTint(ResourcesCompat.getColor(resources, R.color.DetourGreen, theme))

        supportActionBar?.setHomeAsUpIndicator(backArrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupDownloadedToursList()
    }

    override fun onStart() {
        super.onStart()
        // Rebuilding in onStart rather than onCreate picks up files deleted while the activity was
        // stopped.
        populateViewModels()
    }

    override fun onResume() {
        super.onResume()
        // The @Subscribe methods receive bus events only between this call and the unregister in
        // onPause.
        AppBus.get().register(this)
    }

    override fun onPause() {
        super.onPause()
        AppBus.get().unregister(this)
    }

    private fun setupDownloadedToursList() {
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.material_design_keylines)
        val thickness = resources.getDimensionPixelSize(R.dimen.tour_download_line_separator)
        recyclerView.addItemDecoration(LineSeparatorDecoration(theme, horizontalPadding, thickness))
        // Decorations' onDraw runs in the order they are added, so the red gap fill is painted
        // after the separator lines.
        ItemTouchHelper(SwipeToDeleteCallback())
                .attachToRecyclerView(recyclerView)
        recyclerView.addItemDecoration(BackgroundItemDecorator())
    }

    private fun populateViewModels() {
        // Each directory's last path segment is used as the tour identifier, and directories with
        // no tour in TourStore map to null and are dropped by filterNotNull.
        val items = MediaFileManager.allDirectoryURIs()
                .map {
                    val fileSize = MediaFileManager.sizeOfDirectory(it)
                    val tourMetadata = TourStore.tourForIdentifier(it.getLastPathSegment())
                    if (tourMetadata != null) {
                        return@map DownloadedTourViewModel(tourMetadata.id, tourMetadata.browseImage, tourMetadata.name, fileSize)
                    } else {
                        return@map null
                    }
                }
                .filterNotNull()
                .toMutableList<ViewModel<DownloadTypeFactory>>()
        // Example: three directories with metadata for two give two tour rows, then summary and
        // remove-all, four rows in all; zero matches give only the empty-state row.
        if (items.isEmpty()) {
            items.add(DownloadedEmptyListViewModel())
        } else {
            items.add(DownloadedSummaryViewModel(MediaFileManager.totalFileSize()))
            // The remove-all row gets a callback that first asks for confirmation instead of
            // deleting at once.
            items.add(DownloadedRemoveAllViewModel { removeAllFiles() })
        }
        adapter.setViewModels(items)
    }

    private fun removeAllFiles() {
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.profile_delete_downloads))
                .setMessage(getString(R.string.profile_delete_downloads_question))
                .setPositiveButton(getString(R.string.profile_delete_downloads_action)) { _, _ ->
                    MediaFileManager.removeAllMediaFiles()
                    // Nothing here refreshes the list; that is left to the AllFilesDeleted
                    // subscriber below.
                    EventService.logEvent("all_downloads_removed")
                }
                .setNegativeButton(android.R.string.cancel) { _, _ -> }
                .create().show()
    }

    /**
     * Both handlers rebuild the whole list from disk rather than patching single rows.
     */
    @Subscribe fun onTourFilesDeleted(event: MediaFileManager.Event.TourFilesDeleted) = populateViewModels()
    @Subscribe fun onAllFileDeleted(event: MediaFileManager.Event.AllFilesDeleted) = populateViewModels()

    /**
     * Drag flags of 0 disable moving, so only swipes toward START are reported.
     */
    private inner class SwipeToDeleteCallback() : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START) {

        private val background = ColorDrawable(Color.RED)
        // May be null; every use below is null-safe, so in that case the cross is simply not
        // drawn.
        private val xMark = ContextCompat.getDrawable(this@TourDownloadActivity, R.drawable.ic_clear_black_24dp)
        private val xMarkMargin = resources.getDimensionPixelSize(R.dimen.material_design_keylines)

        init {
            // SRC_ATOP recolours only the icon's opaque pixels, turning the cross white on the red
            // background.
            xMark?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }

        override fun onMove(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?) = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {
            // -1 equals RecyclerView.NO_POSITION, so a null holder counts as having no position.
            val position = viewHolder?.adapterPosition ?: -1
            // Only tour cells are removed. Summary, remove-all and empty rows are rebound through
            // notifyItemChanged so the swiped view comes back.
            if (viewHolder?.itemViewType == R.layout.cell_downloaded_tour) {
                adapter.remove(position)
            } else if (position != RecyclerView.NO_POSITION) {
                adapter.notifyItemChanged(position)
            }
        }

        override fun onChildDraw(c: Canvas?, recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            val itemView = viewHolder?.itemView ?: return
            val position = viewHolder?.adapterPosition ?: -1
            // Only tour cells with a valid position get the red background and cross.
            if (position == RecyclerView.NO_POSITION || viewHolder?.itemViewType != R.layout.cell_downloaded_tour) {
                return
            }

            // dX is negative when swiping toward the start in left-to-right layouts, so right + dX
            // is the left edge of the uncovered strip; for example, right 1080 and dX -300 paint
            // 780..1080.
            background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
            background.draw(c)

            val itemHeight = itemView.bottom - itemView.top
            val intrinsicWidth = xMark?.intrinsicHeight ?: 0
            val intrinsicHeight = xMark?.intrinsicWidth ?: 0

            // The cross sits xMarkMargin in from the right edge and is centred vertically. For
            // example, right 1080, margin 48 and a 48px square icon give x 984..1032; top 200 and
            // height 160 give y 256..304.
            val xMarkLeft = itemView.right - xMarkMargin - intrinsicHeight
            val xMarkRight = itemView.right - xMarkMargin
            val xMarkTop = itemView.top + (itemHeight - intrinsicWidth) / 2
            val xMarkBottom = xMarkTop + intrinsicWidth
            xMark?.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom)
            xMark?.draw(c)

            // Super translates the item view by dX after the red is painted, so the red shows in
            // the space the view leaves behind.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }

    }

    /**
     * Paints red into the gap a removed row leaves while neighbouring rows animate to close it.
     */
    private inner class BackgroundItemDecorator : RecyclerView.ItemDecoration() {

        private val background = ColorDrawable(Color.RED)

        override fun onDraw(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
            // A null itemAnimator does not equal false, so it falls through to the drawing code
            // below.
            if (parent == null || parent.itemAnimator?.isRunning == false) {
                super.onDraw(c, parent, state)
                return
            }

            // the ItemDecorator draws below the item View
            // and the animation of the deleted item
            // leaves a gap in the place where it was located.
            // this gap gradually closes during the animation
            // and reveals any surfaces drawn below the RecyclerView
            // so here we draw the red "delete" background
            // in the gap left from the deleted item

            var lastViewComingDown: View? = null
            var firstViewComingUp: View? = null

            // this is a little tricky if there are 2 deletions before a layout occurs!
            val left = 0
            val right = parent.width

            // this could probably be better optimized
            val childCount = parent.layoutManager.childCount
            // Views above the gap carry negative translationY as they slide down, and the last
            // such view is kept. Views below carry positive translationY as they slide up, and the
            // first such view is kept.
            for (i in 0..childCount - 1) {
                val child = parent.layoutManager.getChildAt(i)
                if (child.translationY < 0) {
                    // we found a view that is moving down
                    // only need to draw one above it
                    lastViewComingDown = child
                } else if (child.translationY > 0) {
                    // we found a view that is moving up
                    // there may be 2, but only need to draw one
                    if (firstViewComingUp == null) {
                        firstViewComingUp = child
                    }
                }
            }

            val top: Int
            val bottom: Int

            if (lastViewComingDown != null && firstViewComingUp != null) {
                // views are coming down AND going up to fill the void
                top = lastViewComingDown.bottom + lastViewComingDown.translationY.toInt()
                bottom = firstViewComingUp.top + firstViewComingUp.translationY.toInt()
            } else if (lastViewComingDown != null) {
                // views are going down to fill the void
                top = lastViewComingDown.bottom + lastViewComingDown.translationY.toInt()
                bottom = lastViewComingDown.bottom
            } else if (firstViewComingUp != null) {
                // views are coming up to fill the void
                top = firstViewComingUp.top
                bottom = firstViewComingUp.top + firstViewComingUp.translationY.toInt()
            } else {
                // no views are animating down OR up
                top = 0
                bottom = 0
            }

            background.setBounds(left, top, right, bottom)
            background.draw(c)

            super.onDraw(c, parent, state)
        }

    }

}
