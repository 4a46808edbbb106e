/*
 * Holds typed references to the views of the tour-download activity layout: a coordinator root, an
 * app bar, a list and a toolbar, each found once when the binding is built. The static inflate and
 * bind methods either inflate the layout or take an already inflated view, check its root tag, and
 * construct the binding. The constructor then looks up each view by the index given in the static
 * id table. The layout declares no variables or observed fields, so the invalidateAll,
 * requestRebind and executeBindings cycle only sets and clears a single dirty flag.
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

import io.intercom.android.sdk.fcm.R;

public class ActivityTourDownloadBinding extends ViewDataBinding {

    /**
     * Null tells mapBindings there are no included sub-layouts to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns; slot 0 holds the tagged
     * root, so the three ids take slots 1 to 3.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final CoordinatorLayout coordinatorLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final Toolbar toolbar;
    /**
     * Pending-binding bits, read and written only while holding this object's lock; any nonzero
     * value means a rebind is still due.
     */
    private long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar_layout, 1);
        sViewsWithIds.put(com.google.android.gms.R.id.toolbar, 2);
        sViewsWithIds.put(com.belvevan.detour.R.id.recycler_view, 3);
    }

    public ActivityTourDownloadBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // The final 0 tells the base class that no observable fields are tracked, which is
        // consistent with onFieldChange returning false.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // An array size of 4 covers the root plus the three mapped ids; for example, the
        // RecyclerView found under its id lands at index 3.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, ActivityTourDownloadBinding.sIncludes, ActivityTourDownloadBinding.sViewsWithIds);
        this.appBarLayout = (AppBarLayout)bindings[1];
        this.coordinatorLayout = (CoordinatorLayout)bindings[0];
        // Clears the layout marker tag that bind checked, so the root is no longer seen as unbound
        // markup.
        this.coordinatorLayout.setTag((Object)null);
        this.recyclerView = (RecyclerView)bindings[3];
        this.toolbar = (Toolbar)bindings[2];
        // Stores this binding on the root view so the library can find it from that view later.
        this.setRootTag(root);
        // Starts with everything dirty and schedules the first executeBindings pass.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        // Lets the base class schedule executeBindings, which clears the flag again.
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
        // Reports success for any id without storing anything, since this layout has no variables
        // to set.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            final long dirtyFlags = this.mDirtyFlags;
            // Snapshot and reset are done under the lock so a concurrent invalidateAll is not
            // lost; with no expressions, resetting is the whole pass.
            this.mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static ActivityTourDownloadBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourDownloadBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
        // DataBindingUtil chooses the binding class from the layout id, so this cast depends on
        // that layout mapping to this class.
        return (ActivityTourDownloadBinding)DataBindingUtil.inflate(inflater, com.belvevan.detour.R.layout.activity_tour_download, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityTourDownloadBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourDownloadBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final DataBindingComponent bindingComponent) {
        // Inflates without a parent, so attachToRoot is false, then passes the new root through
        // bind for the tag check.
        return bind(inflater.inflate(com.belvevan.detour.R.layout.activity_tour_download, (ViewGroup)null, false), bindingComponent);
    }

    @NonNull
    public static ActivityTourDownloadBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourDownloadBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // A null tag also fails here, because equals on the literal returns false, and the
        // exception message then ends in "null".
        if (!"layout/activity_tour_download_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityTourDownloadBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }
}
