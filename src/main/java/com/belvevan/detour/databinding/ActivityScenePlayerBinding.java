/*
 * Builds a holder for the scene player layout whose public fields point at its toolbar, app bar,
 * fragment containers and buttons. Every inflate and bind method ends in the constructor. The
 * constructor walks the view tree once with mapBindings, filling a slot array whose order comes
 * from the id table in the static block, then casts each slot into its field. No variables or
 * observable fields are bound, so the dirty flag only switches between pending (after construction
 * or invalidateAll) and clear (after executeBindings).
 */
package com.belvevan.detour.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.R;

public class ActivityScenePlayerBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final FrameLayout hudFragmentContainer;
    private long mDirtyFlags;
    @NonNull
    private final CoordinatorLayout rootLayout;
    @NonNull
    public final ImageButton moreActionsButton;
    @NonNull
    public final FrameLayout segmentTimeIndicatorContainer;
    @NonNull
    public final LinearLayout showMapButton;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final FrameLayout tourInstructionsFragmentContainer;
    @NonNull
    public final FrameLayout transportFragmentContainer;

    static {
        sIncludes = null;
        // Maps each view id to the slot mapBindings stores that view in. Slot 0 is kept for the
        // root, so the ids take slots 1 to 8 and the array needs 9 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296609, 1);
        sViewsWithIds.put(2131297050, 2);
        sViewsWithIds.put(2131296947, 3);
        sViewsWithIds.put(2131297067, 4);
        sViewsWithIds.put(2131296330, 5);
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(2131296801, 7);
        sViewsWithIds.put(2131296959, 8);
    }

    public ActivityScenePlayerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // Walks the tree from root and puts each view whose id is in the table into its slot. If a
        // view's class differs from the cast below, the constructor throws ClassCastException.
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.appBar = (AppBarLayout) bindings[5];
        this.hudFragmentContainer = (FrameLayout) bindings[1];
        this.rootLayout = (CoordinatorLayout) bindings[0];
        // The root's tag held the layout marker that bind checks. After clearing it, a later bind
        // on the same view sees a null tag and throws.
        this.rootLayout.setTag(null);
        this.moreActionsButton = (ImageButton) bindings[7];
        this.segmentTimeIndicatorContainer = (FrameLayout) bindings[3];
        this.showMapButton = (LinearLayout) bindings[8];
        this.toolbar = (Toolbar) bindings[6];
        this.tourInstructionsFragmentContainer = (FrameLayout) bindings[2];
        this.transportFragmentContainer = (FrameLayout) bindings[4];
        setRootTag(root);
        // The binding starts with a rebind pending, so hasPendingBindings reports true until
        // executeBindings runs.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * This layout declares no variables, so any id is accepted and reported as set while nothing
     * is stored.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * No observable fields are tracked, so every change notification is declined and none
     * schedules a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    /**
     * Nothing is bound to views, so running the bindings only clears the pending state.
     */
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityScenePlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityScenePlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityScenePlayerBinding) DataBindingUtil.inflate(inflater, com.belvevan.detour.R.layout.activity_scene_player, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityScenePlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityScenePlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root's layout parameters are not resolved against a
        // parent; bind then checks the root tag.
        return bind(inflater.inflate(com.belvevan.detour.R.layout.activity_scene_player, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityScenePlayerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityScenePlayerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a root carrying this layout's marker tag. For example, binding an already
        // bound root a second time finds null and fails with "view tag isn't correct on
        // view:null".
        if ("layout/activity_scene_player_0".equals(view.getTag())) {
            return new ActivityScenePlayerBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
