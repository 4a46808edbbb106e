/*
 * Renders one chapter row of a tour's chapter list in a RecyclerView: a status view, upper and
 * lower timeline lines, a tag, and an expandable label with a listen button. bind copies state
 * from the view model, colours the lines, sets the tag, styles the button, and only then registers
 * the holder on the engine and app buses. The lifecycle callbacks unregister and re-register it,
 * so it receives bus events only while bound and attached. Playback and nearby-chapter events
 * refresh the tag, and clicks on the row or button go to the app bus as Event subclasses.
 */
package com.belvevan.detour.activities.tourplayer.holder

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.location.Location
import android.os.Build
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.tourplayer.ExploreSingleSceneFragment.ChapterListPosition.FIRST
import com.belvevan.detour.activities.tourplayer.ExploreSingleSceneFragment.ChapterListPosition.LAST
import com.belvevan.detour.activities.tourplayer.ExploreSingleSceneFragment.ChapterListPosition.MIDDLE
import com.belvevan.detour.activities.tourplayer.NearbyChapterMonitor
import com.belvevan.detour.activities.tourplayer.viewmodel.TourChapterViewModel
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.DistanceFormatter
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.extensions.toLocation
import com.belvevan.detour.service.TourController
import com.belvevan.detour.ui.ChapterStatusView
import com.belvevan.detour.ui.ChapterStatusView.ChapterStatus.COMPLETED
import com.belvevan.detour.ui.ChapterStatusView.ChapterStatus.CURRENT
import com.belvevan.detour.ui.ChapterStatusView.ChapterStatus.UPCOMING
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.belvevan.detour.utils.Constants
import com.belvevan.engine.Chapter
import com.belvevan.engine.EngineBus
import com.belvevan.engine.Scene
import com.squareup.otto.Subscribe

class TourChapterViewHolder(view: View) : BetterViewHolder<TourChapterViewModel>(view) {
    /**
     * Stays null until the first bind. The tag, label and button code read it with safe calls, so
     * an unbound holder can only show the nearby tag or no tag.
     */
    private var model: TourChapterViewModel? = null
    /**
     * Seeded on bind, then overwritten by each nearby-chapter event.
     */
    private var isNearby: Boolean = false
    /**
     * Keeps bus calls paired. bind and attach both register, while detach, recycle and destroy all
     * unregister, so repeats in either direction must be skipped.
     */
    private var isRegisteredOnBuses: Boolean = false

    /**
     * Colours, strings and views are resolved once per holder on first use, then cached.
     */
    private val grayLineColor: Int by lazy {
        ContextCompat.getColor(view.context, R.color.GrayLine)
    }
    private val grayTagColor: Int by lazy {
        ContextCompat.getColor(view.context, R.color.GrayTag)
    }
    private val whiteColor: Int by lazy {
        ContextCompat.getColor(view.context, android.R.color.white)
    }
    private val clearColor: Int by lazy {
        ContextCompat.getColor(view.context, android.R.color.transparent)
    }
    private val playingTag: String by lazy {
        view.context.getString(R.string.cell_tour_chapter_playing_tag)
    }
    private val startTag: String by lazy {
        view.context.getString(R.string.cell_tour_chapter_start_tag)
    }
    private val nearbyTag: String by lazy {
        view.context.getString(R.string.cell_tour_chapter_nearby_tag)
    }
    private val listenMessage: String by lazy {
        view.context.getString(R.string.cell_tour_chapter_listen_instructions)
    }
    private val distanceFormat: String by lazy {
        view.context.getString(R.string.cell_tour_chapter_distance_format)
    }
    private val statusView: ChapterStatusView by lazy {
        view.findViewById<ChapterStatusView>(R.id.chapter_status)
    }
    private val upperLineView: View by lazy {
        view.findViewById<View>(R.id.upper_line)
    }
    private val lowerLineView: View by lazy {
        view.findViewById<View>(R.id.lower_line)
    }
    private val chapterName: TextView by lazy {
        view.findViewById<TextView>(R.id.chapter_name)
    }
    private val listenButton: AppCompatButton by lazy {
        view.findViewById<AppCompatButton>(R.id.take_me_there_button)
    }
    private val tagView: FrameLayout by lazy {
        view.findViewById<FrameLayout>(R.id.tag_view)
    }
    private val tagLabel: TextView by lazy {
        view.findViewById<TextView>(R.id.tag_label)
    }
    private val expandedLabel: TextView by lazy {
        view.findViewById<TextView>(R.id.expanded_label)
    }

    /**
     * Replaced on every bind. It must hold the bound model's colour before the line, tag and
     * button code reads it.
     */
    var tintColor: Int = Constants.DETOUR_DEFAULT_COLOR
    /**
     * bind does not reset this, so a recycled holder keeps its previous expansion unless the
     * adapter sets it.
     */
    var expanded: Boolean = false
        set(expand) {
            // Stored first because updateExpandedLabel reads expanded to decide whether to build
            // text or clear it.
            field = expand
            updateExpandedLabel()
            itemView.isActivated = expand
            if (expand) {
                expandedLabel.visibility = View.VISIBLE
                listenButton.visibility = View.VISIBLE
            } else {
                expandedLabel.visibility = View.GONE
                listenButton.visibility = View.GONE
            }
        }

    init {
        // Installed once per holder, not per bind. The listener checks the position at click time
        // instead.
        configureItemViewClickListener()
    }

    override fun bind(viewModel: TourChapterViewModel) {
        model = viewModel
        isNearby = viewModel.isNearby
        tintColor = viewModel.tintColor

        chapterName.text = viewModel.chapter.name
        statusView.currentStatus = viewModel.status

        // Status picks the timeline colours. For CURRENT the line into the node is tinted and the
        // line out is gray, so the coloured path stops at the current chapter.
        when (viewModel.status) {
            COMPLETED -> {
                upperLineView.setBackgroundColor(tintColor)
                lowerLineView.setBackgroundColor(tintColor)
                statusView.tintColor = tintColor
            }

            CURRENT -> {
                upperLineView.setBackgroundColor(tintColor)
                lowerLineView.setBackgroundColor(grayLineColor)
                statusView.tintColor = tintColor
            }

            UPCOMING -> {
                upperLineView.setBackgroundColor(grayLineColor)
                lowerLineView.setBackgroundColor(grayLineColor)
                statusView.tintColor = grayLineColor
            }
        }

        // The outer line at either end of the list is hidden with INVISIBLE, not GONE, so the row
        // keeps its layout.
        when(viewModel.listPosition) {
            FIRST -> {
                upperLineView.visibility = View.INVISIBLE
                lowerLineView.visibility = View.VISIBLE
            }

            MIDDLE -> {
                upperLineView.visibility = View.VISIBLE
                lowerLineView.visibility = View.VISIBLE
            }

            LAST -> {
                upperLineView.visibility = View.VISIBLE
                lowerLineView.visibility = View.INVISIBLE
            }
        }

        // Tag and button depend on the model, isNearby and tintColor set above. Registration comes
        // last, so any event handler sees a fully bound row.
        updateTagView()
        configureListenButton()
        registerOnBuses()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterFromBuses()
    }

    /**
     * Each teardown path unregisters. The flag makes a second call after detach or recycle a
     * no-op.
     */
    override fun onViewRecycled() {
        super.onViewRecycled()
        unregisterFromBuses()
    }

    override fun onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow()
        unregisterFromBuses()
    }

    /**
     * Re-registers a holder that scrolls back into view. If bind already registered it, the flag
     * skips this.
     */
    override fun onViewAttachedToWindow() {
        super.onViewAttachedToWindow()
        registerOnBuses()
    }

    /**
     * First match wins: playing current chapter, then start tag, then nearby, else hidden. For
     * example, a first chapter that is also nearby shows the start tag, not the nearby tag.
     */
    private fun updateTagView() {
        if (model?.status == CURRENT && TourController.isPlayingScene()) {
            tagView.visibility = View.VISIBLE
            setTagBackgroundColor(tintColor)
            tagLabel.setTextColor(whiteColor)
            tagLabel.text = playingTag
        } else if (model?.listPosition == FIRST) {
            tagView.visibility = View.VISIBLE
            setTagBackgroundColor(clearColor)
            tagLabel.setTextColor(grayTagColor)
            tagLabel.text = startTag
        } else if (isNearby) {
            tagView.visibility = View.VISIBLE
            setTagBackgroundColor(grayTagColor)
            tagLabel.setTextColor(whiteColor)
            tagLabel.text = nearbyTag
        } else {
            tagView.visibility = View.GONE
        }
    }

    /**
     * The text is rebuilt only when the expanded setter runs, so it reflects the location at the
     * moment of expansion.
     */
    private fun updateExpandedLabel() {
        if (!expanded) {
            expandedLabel.text = null
            return
        }

        val builder = StringBuilder()
        // Concatenate current distance to chapter if available
        val chapter = model?.chapter
        val currentLocation = SensorManager.currentLocation
        if (chapter != null && chapter.position != null && currentLocation != null) {
            // Copies the converted chapter position into a new Location so distanceTo can measure
            // metres from the current fix.
            val position = Location(chapter.position?.toLocation())
            // The float distance is truncated to whole metres before formatting.
            val distance = DistanceFormatter.format(currentLocation.distanceTo(position).toInt())

            // An empty formatter result drops the distance prefix, leaving only the listen
            // instructions.
            if (distance.isNotEmpty()) {
                builder.append(String.format(distanceFormat, distance)).append(" ")
            }
        }

        // Finally, append the listen instructions
        builder.append(listenMessage)
        expandedLabel.text = builder.toString()
    }

    private fun setTagBackgroundColor(@ColorInt color: Int) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mutate() gives this row its own drawable state, so tinting one tag does not recolour
            // other rows loaded from the same resource. setTint exists only from Lollipop, so
            // older devices use a SRC_ATOP colour filter.
            tagView.background.mutate().setTint(color)
        } else {
            tagView.background.mutate().setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
        }
    }

    private fun configureItemViewClickListener() {
        itemView.setOnClickListener {
            // Ignores clicks while the row is being removed or laid out and has no adapter
            // position.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }

            // Posts the holder itself, so the subscriber can act on this row, for example by
            // toggling expanded.
            val event = Event.ChapterCellSelected(this)
            postNotification(event)
        }
    }

    private fun configureListenButton() {
        // Rebuilt on every bind so the button follows the current tintColor. From Lollipop it is a
        // ripple in the tint colour over an outline, clipped by the mask. Older versions get a
        // colour-filtered outline with no ripple.
        val unconvertedDrawable: Drawable? = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val contentDrawable = ResourcesCompat.getDrawable(view.resources, R.drawable.rounded_outline_bg, null)
            val maskDrawable = ResourcesCompat.getDrawable(view.resources, R.drawable.rounded_mask_bg, null)
            RippleDrawable(ColorStateList.valueOf(tintColor), contentDrawable, maskDrawable)
        } else {
            val drawable = ResourcesCompat.getDrawable(view.resources, R.drawable.rounded_detour_green_outline_bg, null)
            drawable?.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
            drawable
        }

        listenButton.background = unconvertedDrawable
        listenButton.setTextColor(tintColor)
        listenButton.setOnClickListener {
            // Reads the model when clicked, so it sends the chapter bound at that moment, or null
            // if nothing is bound.
            val event = Event.ChapterListenToButtonSelected(model?.chapter)
            postNotification(event)
        }
    }

    private fun registerOnBuses() {
        if (!isRegisteredOnBuses) {
            // Registers on both buses together and unregisters from both together below, so the
            // flag describes both at once.
            EngineBus.get().register(this)
            AppBus.get().register(this)
            isRegisteredOnBuses = true
        }
    }

    private fun unregisterFromBuses() {
        if (isRegisteredOnBuses) {
            EngineBus.get().unregister(this)
            AppBus.get().unregister(this)
            isRegisteredOnBuses = false
        }
    }

    private fun postNotification(event: Event) {
        // Row and button events go only to the app bus, never to the engine bus.
        AppBus.get().post(event)
    }

    @Subscribe
    fun sceneDidChangePlaybackState(event: Scene.DidChangePlaybackStateEvent) {
        // Playback changes can add or remove the playing tag on the CURRENT row.
        updateTagView()
    }

    @Subscribe
    fun nearbyChapterDidChange(event: NearbyChapterMonitor.NearbyChapterDidChange) {
        // Uses Chapter equality, so each event clears the nearby flag on every row except the one
        // whose chapter matches.
        isNearby = event.nearbyChapter == model?.chapter
        updateTagView()
    }

    /**
     * Sealed, so the two subclasses below are the only events this holder posts.
     */
    sealed class Event {
        data class ChapterCellSelected(val holder: TourChapterViewHolder)
            : TourChapterViewHolder.Event()
        data class ChapterListenToButtonSelected(val chapter: Chapter?)
            : TourChapterViewHolder.Event()
    }
}
