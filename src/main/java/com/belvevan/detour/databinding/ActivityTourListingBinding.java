/*
 * Binds the tour-listing activity layout to typed fields: an app bar, a toolbar, a list and a
 * container frame, all under a coordinator root that stays private. Callers get an instance either
 * from inflate, which loads the layout, or from bind, which accepts a view already inflated. Both
 * paths end in the constructor, which walks the view tree once through mapBindings and reads each
 * child from the slot that sViewsWithIds assigns to its id. With no variables or observed fields
 * in the layout, a rebind only resets the dirty flag.
 */
package com.belvevan.detour.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.R;

public class ActivityTourListingBinding extends ViewDataBinding {

    /**
     * No included layouts, so mapBindings has nothing extra to attach.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * View id to array slot; the root takes slot 0, and the four children take 1 to 4 in the order
     * entered below.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final CoordinatorLayout mboundView0;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final FrameLayout miniTransportContainer;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final Toolbar toolbar;
    /**
     * Nonzero while a rebind is pending; guarded by synchronizing on this.
     */
    private long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belvevan.detour.R.id.app_bar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(com.belvevan.detour.R.id.recycler_view, 3);
        sViewsWithIds.put(com.belvevan.detour.R.id.mini_transport_container, 4);
    }

    public ActivityTourListingBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Zero observed fields, which is why onFieldChange never has anything to react to.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Size 5 is the root plus four ids; for example, the container frame is read from slot 4
        // and the toolbar from slot 2.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, ActivityTourListingBinding.sIncludes, ActivityTourListingBinding.sViewsWithIds);
        this.appBar = (AppBarLayout)bindings[1];
        this.mboundView0 = (CoordinatorLayout)bindings[0];
        // Removes the marker tag that bind checked, so it is not picked up again as layout markup.
        this.mboundView0.setTag((Object)null);
        this.miniTransportContainer = (FrameLayout)bindings[4];
        this.recyclerView = (RecyclerView)bindings[3];
        this.toolbar = (Toolbar)bindings[2];
        // Attaches this binding to the root view for later lookup by the library.
        this.setRootTag(root);
        // Sets the dirty flag and requests the first execution.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        // Schedules executeBindings through the base class, and that pass resets the flag.
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        // Every id is answered with true and ignored, since there are no declared variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            final long dirtyFlags = this.mDirtyFlags;
            // Reading and zeroing happen under one lock, so an invalidation arriving in between is
            // not dropped.
            this.mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static ActivityTourListingBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourListingBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
        // The cast relies on DataBindingUtil mapping the activity_tour_listing layout id to this
        // class.
        return (ActivityTourListingBinding)DataBindingUtil.inflate(inflater, com.belvevan.detour.R.layout.activity_tour_listing, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityTourListingBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourListingBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final DataBindingComponent bindingComponent) {
        // With a null parent, attachToRoot must stay false; bind then validates the root tag
        // before construction.
        return bind(inflater.inflate(com.belvevan.detour.R.layout.activity_tour_listing, (ViewGroup)null, false), bindingComponent);
    }

    @NonNull
    public static ActivityTourListingBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourListingBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Any other tag, including null, throws, and the message shows the tag that was found.
        if (!"layout/activity_tour_listing_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityTourListingBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No observable fields are registered, so no change is ever reported.
        return false;
    }
}
