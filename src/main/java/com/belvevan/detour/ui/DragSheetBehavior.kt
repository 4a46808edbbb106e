/*
 * Lets a CoordinatorLayout child be dragged up and down and snap to one of three tops: expanded
 * (minOffset), resting (restingOffset) or collapsed (maxOffset). onLayoutChild computes these
 * offsets from the parent's size, places the child for the current state, creates the
 * ViewDragHelper and finds the nested scrolling child, so it must run before any drag can work.
 * Direct touches go through onInterceptTouchEvent and onTouchEvent into the ViewDragHelper and
 * DragSheetHelperCallback. Scrolls of inner content move the sheet through onNestedPreScroll. On
 * release or scroll stop the snap helpers pick a target, and SettleRunnable animates until done.
 * State changes and slide fractions are reported to Callback, and the state survives through
 * SavedState.
 */
package com.belvevan.detour.ui

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.AbsSavedState
import android.support.v4.view.NestedScrollingChild
import android.support.v4.view.ViewCompat
import android.support.v4.widget.ViewDragHelper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

import com.belvevan.detour.R
import com.belvevan.detour.extensions.iterator

import java.lang.ref.WeakReference

class DragSheetBehavior<V : View> : CoordinatorLayout.Behavior<V> {
    private var callback: Callback? = null
    /**
     * Replaced in the XML constructor by the scaled maximum fling velocity; getYVelocity caps the
     * measured speed at this value.
     */
    private var maximumVelocity: Float = 10.0f
    /**
     * Multiplies the release velocity to project where the sheet would land; with 0.15, a top of
     * 800 and a velocity of -2000 px/s project to 500.
     */
    private var scrollFriction: Float = 0.15f
    private var state: State = State.RESTING

    /**
     * Top of the sheet, in parent pixels, when resting; recomputed on every layout.
     */
    var restingOffset: Int = 0
        private set

    /**
     * Top when expanded: max(0, parentHeight - child.height), so a sheet taller than its parent
     * expands to top 0.
     */
    var minOffset: Int = 0
        private set

    /**
     * Top when collapsed; layout keeps it at or below minOffset so the drag range is never
     * negative.
     */
    var maxOffset: Int = 0
        private set

    private var viewDragHelper: ViewDragHelper? = null
    private var velocityTracker: VelocityTracker? = null
    /**
     * Set on ACTION_DOWN only when the touch lands on the nested scrolling child; otherwise
     * INVALID_POINTER_ID (-1).
     */
    private var activePointerId: Int = -1
    private var lastNestedScrollDy: Int = 0
    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; both touch methods measure the
     * touch slop against it.
     */
    private var initialY: Int = 0

    /**
     * Setting RESTING_HEIGHT_AUTO switches layout to two thirds of the parent height and leaves
     * the stored number untouched; other values are clamped to at least 0. Setting the same
     * explicit value again does nothing.
     */
    var restingHeight: Int = 0
        set(value) {
            val shouldRequestLayout: Boolean
            if (value == RESTING_HEIGHT_AUTO) {
                shouldRequestLayout = true
                restingHeightAuto = true
            } else if (restingHeightAuto || value != restingHeight) {
                shouldRequestLayout = true
                restingHeightAuto = false
                field = maxOf(0, value)
            } else {
                shouldRequestLayout = false
            }

            // Only a resting sheet sits at restingOffset, so other states need no new layout.
            if (shouldRequestLayout && state == State.RESTING) {
                viewRef?.get()?.requestLayout()
            }
        }

    private var restingHeightAuto: Boolean = false

    /**
     * Works like restingHeight, and also updates maxOffset at once from the last measured parent
     * height; the next layout recomputes it anyway.
     */
    var collapsedHeight: Int = 0
        set(value) {
            val shouldRequestLayout: Boolean
            if (value == COLLAPSED_HEIGHT_AUTO) {
                shouldRequestLayout = true
                collapsedHeightAuto = true
            } else if (collapsedHeightAuto || field != value) {
                shouldRequestLayout = true
                collapsedHeightAuto = false
                field = maxOf(0, value)
                maxOffset = parentHeight - value
            } else {
                shouldRequestLayout = false
            }

            if (shouldRequestLayout && state == State.COLLAPSED) {
                viewRef?.get()?.requestLayout()
            }
        }

    private var collapsedHeightAuto: Boolean = false
    /**
     * Loaded from a dimension resource the first time an auto collapsed height is laid out; 0
     * means not loaded yet.
     */
    private var collapsedHeightMin: Int = 0
    private var parentHeight: Int = 0
    /**
     * True for a gesture whose ACTION_DOWN fell outside the sheet and not on its scrolling
     * content; both touch methods then decline it until ACTION_UP or ACTION_CANCEL.
     */
    private var ignoreEvents: Boolean = false
    /**
     * Blocks ViewDragHelper capture so a gesture on the content is handled through nested
     * scrolling instead.
     */
    private var touchingScrollingChild: Boolean = false
    /**
     * Set once onNestedPreScroll has run; onStopNestedScroll snaps only if it is set.
     */
    private var nestedScrolled: Boolean = false
    /**
     * Weak references keep the behavior from holding views alive; both are refreshed on each
     * layout.
     */
    private var nestedScrollingChildRef: WeakReference<View?>? = null
    private var viewRef: WeakReference<View>? = null
    private val dragCallback: DragSheetHelperCallback = DragSheetHelperCallback()

    constructor(): super()

    /**
     * peekValue reads the raw attribute so the -1 auto marker is taken as is rather than being
     * turned into a dimension. When an attribute is absent, peekValue gives null and the
     * getDimensionPixelSize default also selects auto.
     */
    constructor(context: Context, attrs: AttributeSet): super(context, attrs){
        val a = context.obtainStyledAttributes(attrs, R.styleable.DragSheetBehavior)

        a.peekValue(R.styleable.DragSheetBehavior_collapsedHeight).let {
            if (it?.data == COLLAPSED_HEIGHT_AUTO) {
                collapsedHeight = it.data
            } else {
                collapsedHeight = a.getDimensionPixelSize(R.styleable.DragSheetBehavior_collapsedHeight, COLLAPSED_HEIGHT_AUTO)
            }
        }

        a.peekValue(R.styleable.DragSheetBehavior_restingHeight).let {
            if (it?.data == RESTING_HEIGHT_AUTO) {
                restingHeight = it.data
            } else {
                restingHeight = a.getDimensionPixelSize(R.styleable.DragSheetBehavior_restingHeight, RESTING_HEIGHT_AUTO)
            }
        }

        a.recycle()

        val configuration = ViewConfiguration.get(context)
        maximumVelocity = configuration.scaledMaximumFlingVelocity.toFloat()
        scrollFriction = ViewConfiguration.getScrollFriction()
    }

    fun getCallback(): Callback? {
        return callback
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }


    /**
     * Notifies the callback only on a real change, and only while the sheet view is still
     * referenced.
     */
    private fun setState(newState: State) {
        if (state == newState) {
            return
        }

        state = newState
        val sheet = viewRef?.get()
        sheet?.let { callback?.onStateChanged(it, newState) }
    }

    /**
     * Velocity in pixels per second (1000 ms units), capped at maximumVelocity; 0 when no tracker
     * is active.
     */
    private fun getYVelocity(): Float {
        velocityTracker?.computeCurrentVelocity(1000, maximumVelocity)
        return velocityTracker?.yVelocity ?: 0.0f
    }

    /**
     * Before the first layout (viewRef null) it only records one of the three stable states. If a
     * layout is pending on an attached view, the animation is posted so that it uses the offsets
     * of that layout. DRAGGING or SETTLING passed after layout makes startSettlingAnimation throw.
     */
    fun animateToState(newState: State) {
        if (state == newState) {
            return
        }

        if (viewRef == null) {
            if (newState == State.COLLAPSED
                || newState == State.EXPANDED
                || newState == State.RESTING
            ) {
                setState(newState)
            }

            return
        }

        val child = viewRef?.get()
        if (child != null) {
            val parent = child.getParent()
            if (parent != null && parent.isLayoutRequested && ViewCompat.isAttachedToWindow(child)) {
                child.post { this.startSettlingAnimation(child, newState) }
            } else {
                startSettlingAnimation(child, newState)
            }
        }
    }

    /**
     * Enters SETTLING first; when smoothSlideViewTo reports no motion is needed, or there is no
     * helper yet, it jumps straight to the target state.
     */
    private fun startSettlingAnimation(child: View, state: State) {
        val top: Int
        if (state == State.EXPANDED) {
            top = minOffset
        } else if (state == State.RESTING) {
            top = restingOffset
        } else if (state == State.COLLAPSED) {
            top = maxOffset
        } else {
            throw IllegalArgumentException("Illegal state argument $state")
        }

        setState(State.SETTLING)

        val viewDragHelper = viewDragHelper
        if (viewDragHelper?.smoothSlideViewTo(child, child.left, top) == true) {
            ViewCompat.postOnAnimation(child, SettleRunnable(child, state))
        } else {
            setState(state)
        }
    }

    /**
     * Only the state is stored; the offsets are recomputed on the next layout.
     */
    override fun onSaveInstanceState(parent: CoordinatorLayout?, child: V): Parcelable {
        val parcelable = super.onSaveInstanceState(parent, child)
        return SavedState(parcelable, state)
    }

    override fun onRestoreInstanceState(parent: CoordinatorLayout?, child: V, state: Parcelable?) {
        val restoreState = state as? SavedState
        super.onRestoreInstanceState(parent, child, restoreState?.superState)

        // A drag or settle cannot resume after restore, so those states, or a foreign Parcelable,
        // fall back to RESTING.
        if (restoreState != null && restoreState.state != State.DRAGGING && restoreState.state != State.SETTLING) {
            setState(restoreState.state)
        } else {
            setState(State.RESTING)
        }

    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            child.fitsSystemWindows = true
        }

        // Top before the parent's layout, used to keep a dragging or settling sheet where it was.
        val top = child.top

        // First let the parent lay it out
        parent.onLayoutChild(child, layoutDirection)

        parentHeight = parent.height

        val collapsedHeight: Int
        if (collapsedHeightAuto) {
            if (collapsedHeightMin == 0) {
                collapsedHeightMin =
                    parent.getResources().getDimensionPixelSize(R.dimen.drag_sheet_min_collapse_height)
            }

            // The collapsed sheet leaves a region width*9/16 tall above it, but is never shorter
            // than collapsedHeightMin. For a 1080x1920 parent: 1920 - 607 = 1313.
            collapsedHeight = Math.max(collapsedHeightMin, parentHeight - parent.getWidth() * 9 / 16)
        } else {
            collapsedHeight = this.collapsedHeight
        }

        // Auto resting height is two thirds of the parent: 1920 gives 1280, so restingOffset is
        // 640. restingOffset is not clamped into [minOffset, maxOffset].
        val restingHeight = if (restingHeightAuto) 2 * parentHeight / 3 else this.restingHeight

        minOffset = Math.max(0, parentHeight - child.height)
        restingOffset = Math.max(0, parentHeight - restingHeight)
        maxOffset = Math.max(parentHeight - collapsedHeight, minOffset)

        // These offsets are added to where the parent placed the child, so they equal absolute
        // tops when the parent lays it out at top 0.
        if (this.state == State.EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, minOffset)
        } else if (this.state == State.RESTING) {
            ViewCompat.offsetTopAndBottom(child, restingOffset)
        } else if (this.state == State.COLLAPSED) {
            ViewCompat.offsetTopAndBottom(child, maxOffset)
        } else if (this.state == State.DRAGGING || this.state == State.SETTLING) {
            // Shifts the child back by the difference between its old and new top, keeping an
            // animation or a drag in place.
            ViewCompat.offsetTopAndBottom(child, top - child.top)
        }

        // The helper is created lazily here; before the first layout every helper call in the
        // touch methods is skipped through the safe call.
        if (viewDragHelper == null) {
            viewDragHelper = ViewDragHelper.create(parent, dragCallback)
        }

        viewRef = WeakReference(child)
        // Holds the first NestedScrollingChild in the sheet's hierarchy, or null when there is
        // none.
        nestedScrollingChildRef = WeakReference(findScrollingChild(child))

        return true
    }

    override fun onInterceptTouchEvent(
        parent: CoordinatorLayout?,
        child: V,
        event: MotionEvent
    ): Boolean {
        // A hidden sheet marks the gesture as ignored and never intercepts.
        if (!child.isShown) {
            ignoreEvents = true
            return false
        }

        val action = event.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            // Each gesture starts with a fresh velocity tracker and no active pointer.
            reset()
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(event)

        when (action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchingScrollingChild = false
                activePointerId = MotionEvent.INVALID_POINTER_ID
                if (ignoreEvents) {
                    ignoreEvents = false
                    return false
                }
            }
            MotionEvent.ACTION_DOWN -> {
                val x = event.getX().toInt()
                initialY = event.getY().toInt()
                val scroll = if (nestedScrollingChildRef == null) null else nestedScrollingChildRef!!.get()
                if (scroll != null && parent != null && parent.isPointInChildBounds(scroll, x, initialY)) {
                    activePointerId = event.getPointerId(event.actionIndex)
                    touchingScrollingChild = true
                }
                // Ignores a gesture that starts outside the sheet, unless it started on the
                // scrolling content.
                ignoreEvents = activePointerId == MotionEvent.INVALID_POINTER_ID && parent != null && !parent.isPointInChildBounds(child, x, initialY)
            }
        }

        // ViewDragHelper intercepts once it sees a drag past its slop on a view that
        // tryCaptureView accepts.
        if (!ignoreEvents && viewDragHelper?.shouldInterceptTouchEvent(event) == true) {
            return true
        }

        // We have to handle cases that the ViewDragHelper does not capture the sheet because
        // it is not the top most view of its parent. This is not necessary when the touch event is
        // happening over the scrolling content as nested scrolling logic handles that case.
        val scroll = if (nestedScrollingChildRef == null) null else nestedScrollingChildRef!!.get()
        // Fallback interception: a move outside the scrolling content, past the touch slop (for
        // example 20 px with a slop of 16), while not already dragging. A slop of 1 is used when
        // there is no helper.
        return (action == MotionEvent.ACTION_MOVE
                && scroll != null
                && !ignoreEvents
                && state != State.DRAGGING
                && parent != null
                && !parent.isPointInChildBounds(scroll, event.x.toInt(), event.y.toInt())
                && Math.abs(initialY - event.y.toInt()) > (viewDragHelper?.touchSlop ?: 1))
    }

    override fun onTouchEvent(parent: CoordinatorLayout?, child: V, event: MotionEvent): Boolean {
        if (!child.isShown) {
            return false
        }

        val action = event.actionMasked
        // Consumes a new ACTION_DOWN while a drag is in progress, without passing it to the
        // helper.
        if (state == State.DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true
        }

        // The helper sees the event before reset, so an ACTION_DOWN first reaches the helper and
        // only then recycles the tracker.
        viewDragHelper?.processTouchEvent(event)
        if (action == MotionEvent.ACTION_DOWN) {
            reset()
        }

        // Record the velocity
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(event)

        // The ViewDragHelper tries to capture only the top-most View. We have to explicitly tell it
        // to capture the sheet in case it is not captured and the touch slop is passed.
        if (action == MotionEvent.ACTION_MOVE && !ignoreEvents) {
            // Forces capture of the sheet once the slop is passed, for when it is not the view the
            // helper would pick by itself.
            if (Math.abs(initialY - event.y.toInt()) > (viewDragHelper?.touchSlop ?: 1)) {
                viewDragHelper?.captureChildView(child, event.getPointerId(event.actionIndex))
            }
        }

        // Keeps receiving the gesture unless it was marked as ignored.
        return !ignoreEvents
    }

    /**
     * Accepts only vertical nested scrolls and clears the per-scroll flags.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        lastNestedScrollDy = 0
        nestedScrolled = false
        return (axes and ViewCompat.SCROLL_AXIS_VERTICAL) != 0
    }

    /**
     * Only the tracked scrolling child moves the sheet. Positive dy moves the sheet up and
     * negative dy moves it down, stopping at minOffset and maxOffset; whatever the sheet takes is
     * reported in consumed[1], and the content keeps the rest.
     */
    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        if (target != nestedScrollingChildRef?.get()) {
            return
        }

        val currentTop = child.top
        val newTop = currentTop - dy
        if (dy > 0) { // Upward
            // Example: top 500, minOffset 100, dy 450 gives newTop 50, so 400 is consumed and the
            // sheet stops at 100, EXPANDED. Once it is expanded, 0 is consumed and the content
            // scrolls.
            if (newTop < minOffset) {
                consumed[1] = currentTop - minOffset
                ViewCompat.offsetTopAndBottom(child, -consumed[1])
                setState(State.EXPANDED)
            } else {
                consumed[1] = dy
                ViewCompat.offsetTopAndBottom(child, -dy)
                setState(State.DRAGGING)
            }
        } else if (dy <= 0) { // Downward
            // The sheet moves down only once the content cannot scroll further toward its top.
            if (!target.canScrollVertically(-1)) {
                if (newTop <= maxOffset) {
                    consumed[1] = dy
                    ViewCompat.offsetTopAndBottom(child, -dy)
                    setState(State.DRAGGING)
                } else {
                    // Example: top 900, maxOffset 1000, dy -150; consumed is -100, so the sheet
                    // moves 100 down to 1000 and collapses.
                    consumed[1] = currentTop - maxOffset
                    ViewCompat.offsetTopAndBottom(child, -consumed[1])
                    setState(State.COLLAPSED)
                }
            } else {
                // The content can still scroll toward its top, so it keeps the whole scroll.
                consumed[1] = 0
            }
        }

        dispatchOnSlide(child.top)
        lastNestedScrollDy = dy
        nestedScrolled = true
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {
        // A sheet already at minOffset is EXPANDED whatever the source of the scroll.
        if (child.top == minOffset) {
            setState(State.EXPANDED)
            return
        }

        if (target != nestedScrollingChildRef?.get() || !nestedScrolled) {
            return
        }

        var top: Int
        var targetState: State
        // Velocity comes from the touch events tracked in the two touch methods; it is 0 once
        // reset has cleared the tracker.
        val velocityY = getYVelocity()
        // Order matters: shouldSnapToResting assumes the expanded test failed, and anything left
        // over collapses.
        if (shouldSnapToExpanded(child, velocityY)) {
            top = minOffset
            targetState = State.EXPANDED
        } else if (shouldSnapToResting(child, velocityY)) {
            top = restingOffset
            targetState = State.RESTING
        } else {
            top = maxOffset
            targetState = State.COLLAPSED
        }

        if (viewDragHelper?.smoothSlideViewTo(child, child.left, top) == true) {
            setState(State.SETTLING)
            ViewCompat.postOnAnimation(child, SettleRunnable(child, targetState))
        } else {
            setState(targetState)
        }

        nestedScrolled = false
    }

    /**
     * Returns true to consume flings of the tracked content while the sheet is not expanded, so
     * the content only flings once it is fully open.
     */
    override fun onNestedPreFling(coordinatorLayout: CoordinatorLayout, child: V, target: View, velocityX: Float, velocityY: Float): Boolean {
        return (target == nestedScrollingChildRef?.get()
                && (state != State.EXPANDED
                || super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)))
    }

    /**
     * Recycles the tracker, so getYVelocity returns 0 until a new one is obtained.
     */
    private fun reset() {
        activePointerId = MotionEvent.INVALID_POINTER_ID
        if (velocityTracker != null) {
            velocityTracker?.recycle()
            velocityTracker = null
        }
    }

    /**
     * An upward fling (yvel < 0) uses the larger threshold 2*(minOffset+restingOffset)/3 and
     * otherwise (minOffset+restingOffset)/3. With min 0 and rest 640 these are 426 and 213: top
     * 500 with yvel -1000 and friction 0.15 projects to 350, so it expands.
     */
    private fun shouldSnapToExpanded(child: View, yvel: Float): Boolean {
        val projectedOffset = child.top.toFloat() + scrollFriction * yvel

        return projectedOffset < if (yvel < 0) {
            2 * (minOffset + restingOffset) / 3
        } else {
            (minOffset + restingOffset) / 3
        }
    }

    /**
     * True when the expanded test fails and the projected top is above the midpoint of
     * restingOffset and maxOffset; with 640 and 1313 that midpoint is 976 (integer division).
     */
    private fun shouldSnapToResting(child: View, yvel: Float): Boolean {
        val projectedOffset = child.top.toFloat() + scrollFriction * yvel
        val threshold = (restingOffset + maxOffset) / 2

        return !(projectedOffset < if (yvel < 0) {
            2 * (minOffset + restingOffset) / 3
        } else {
            (minOffset + restingOffset) / 3
        }) && projectedOffset < threshold
    }

    /**
     * True when the projected top is at or below the resting-collapsed midpoint; the midpoint is
     * divided as an integer before conversion.
     */
    private fun shouldSnapToCollapsed(child: View, yvel: Float): Boolean {
        val projectedOffset: Float = child.top + yvel * scrollFriction
        val threshold: Float = ((restingOffset + maxOffset) / 2).toFloat()

        return !(projectedOffset < threshold) && projectedOffset >= threshold
    }

    /**
     * Callback for monitoring events about sheets.
     */
    interface Callback {
        /**
         * Called when the sheet changes its state.
         *
         * @param dragSheet The sheet view.
         * @param newState  The new state, one of the [State] values.
         */
        fun onStateChanged(dragSheet: View, newState: State)

        /**
         * Called when the sheet is being dragged.
         *
         * @param dragSheet   The sheet view.
         * @param slideOffset The new offset of this sheet within [-1,1] range. Offset increases
         * as this sheet is moving upward. From 0 to 1 the sheet is between resting and
         * expanded states and from -1 to 0 between collapsed and resting states.
         */
        fun onSlide(dragSheet: View, slideOffset: Float)
    }

    /**
     * Writes the state's int after the superclass data; reading uses State.fromValue.
     */
    class SavedState : AbsSavedState {
        var state: State = State.RESTING
        constructor(source: Parcel): super(source, null) {
            state = State.fromValue(source.readInt())
        }

        constructor(source: Parcel, loader: ClassLoader): super(source, loader) {
            state = State.fromValue(source.readInt())
        }

        constructor(source: Parcelable, state: State): super(source) {
            this.state = state
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            super.writeToParcel(dest, flags)
            dest?.writeInt(state.value)
        }

        companion object {
            /**
             * Always reads through the constructor without a class loader.
             */
            @JvmField val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Steps the helper's settle once per animation frame and posts itself again until it ends,
     * then sets the final state.
     */
    inner class SettleRunnable(val view: View, val targetState: State) : Runnable {
        override fun run() {
            val dragHelper = viewDragHelper
            if (dragHelper != null && dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this)
            } else {
                setState(targetState)
            }
        }
    }

    inner class DragSheetHelperCallback : ViewDragHelper.Callback() {
        /**
         * Refuses capture while already dragging, when the touch started on the scrolling content,
         * or when the sheet is expanded and the content under the same pointer can still scroll
         * toward its top; otherwise it captures only the sheet view.
         */
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            if (state == State.DRAGGING) {
                return false
            }

            if (touchingScrollingChild) {
                return false
            }

            if (state == State.EXPANDED && activePointerId == pointerId) {
                val scroll = nestedScrollingChildRef?.get()
                if (scroll != null && scroll.canScrollVertically(-1)) {
                    // Let the content scroll up
                    return false
                }
            }

            return viewRef?.get() == child
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            dispatchOnSlide(top)
        }

        /**
         * Only the start of a drag is mapped here; settling and its end are handled by
         * onViewReleased and SettleRunnable.
         */
        override fun onViewDragStateChanged(state: Int) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                setState(State.DRAGGING)
            }
        }

        /**
         * Checks collapse first, then resting, and falls back to expanded; the thresholds are
         * those of the snap helpers.
         */
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val top: Int
            val targetState: State
            if (shouldSnapToCollapsed(releasedChild, yvel)) {
                top = maxOffset
                targetState = State.COLLAPSED
            } else if (shouldSnapToResting(releasedChild, yvel)) {
                top = restingOffset
                targetState = State.RESTING
            } else {
                top = minOffset
                targetState = State.EXPANDED
            }

            // settleCapturedViewAt returns true when motion remains, and SettleRunnable then
            // drives it.
            if (viewDragHelper?.settleCapturedViewAt(releasedChild.left, top) == true) {
                setState(State.SETTLING)
                ViewCompat.postOnAnimation(releasedChild, SettleRunnable(releasedChild, targetState))
            } else {
                setState(targetState)
            }
        }

        /**
         * Keeps the dragged top inside [minOffset, maxOffset].
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            return constrain(top, minOffset, maxOffset)
        }

        /**
         * Horizontal position never changes.
         */
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            return child.left
        }

        /**
         * ViewDragHelper uses this range when checking the slop and timing settles; 0 disables
         * vertical dragging.
         */
        override fun getViewVerticalDragRange(child: View): Int {
            return maxOffset - minOffset
        }
    }

    /**
     * Wrapper for the values which represent the state of the [DragSheetBehavior].
     */
    enum class State(val value: Int) {
        /**
         * Indicates that the sheet is being dragged by the user
         */
        DRAGGING(1),

        /**
         * Indicates that the sheet is settling into it's final resting position
         */
        SETTLING(2),

        /**
         * Indicates that the sheet should be entirely displayed
         */
        EXPANDED(3),

        /**
         * Indicates that the sheet is displayed at its resting height
         */
        RESTING(4),

        /**
         * Indicates that the sheet is collapsed such that only a portion of the sheet is displayed
         */
        COLLAPSED(5);

        companion object {
            /**
             * Maps stored ints back to states; unknown values become RESTING.
             */
            private val map = values().associateBy {it.value}
            fun fromValue(value: Int) = map[value] ?: RESTING
        }
    }

    companion object {
        /**
         * -1 cannot clash with a real height, because the setters clamp all other values to at
         * least 0.
         */
        const val RESTING_HEIGHT_AUTO = -1
        const val COLLAPSED_HEIGHT_AUTO = -1

        /**
         * Returns the behavior attached through the view's CoordinatorLayout params, throwing when
         * the view is not such a child or has another behavior.
         */
        fun <V : View> from(view: V): DragSheetBehavior<V> {
            val params = view.layoutParams
            if (params is CoordinatorLayout.LayoutParams) {
                val behavior = params.behavior
                if (behavior is DragSheetBehavior<*>) {
                    @Suppress("UNCHECKED_CAST")
                    return behavior as DragSheetBehavior<V>
                }
                throw IllegalArgumentException("The view is not associated with DragSheetBehavior")
            } else {
                throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            }
        }

        private fun constrain(amount: Int, low: Int, high: Int): Int {
            // Clamps amount into [low, high]; if low exceeds high, low wins for small amounts.
            return if (amount < low) low else if (amount > high) high else amount
        }
    }

    /**
     * Maps a top to [-1, 1]: above restingOffset it is (rest - top)/(rest - min), and otherwise it
     * is the same numerator over (max - rest). With min 0, rest 640 and max 1280, top 320 gives
     * 0.5 and top 960 gives -0.5. A zero range gives 1 or -1, so top == restingOffset with max
     * equal to rest reports -1.
     */
    private fun dispatchOnSlide(top: Int) {
        val sheet = viewRef?.get() ?: return

        if (top < restingOffset) {
            val range = (restingOffset - minOffset).toFloat()
            val drag = callback
            if (range > 0.0f) {
                drag?.onSlide(sheet, (restingOffset.toFloat() - top) / range)
            } else {
                drag?.onSlide(sheet, 1.0f)
            }
        } else {
            val range = (maxOffset - restingOffset).toFloat()
            val drag = callback
            if (range > 0.0f) {
                drag?.onSlide(sheet, (restingOffset.toFloat() - top) / range)
            } else {
                drag?.onSlide(sheet, -1.0f)
            }
        }
    }

    /**
     * Depth-first search that returns the first NestedScrollingChild found; the sheet itself
     * counts if it is one.
     */
    private fun findScrollingChild(view: View): View? {
        if (view is NestedScrollingChild) {
            return view
        }

        if (view is ViewGroup) {
            for (child in view) {
                val scrollingChild = findScrollingChild(child)
                if (scrollingChild != null) {
                    return scrollingChild
                }
            }
        }

        return null
    }
}
