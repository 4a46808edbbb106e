/*
 * Builds a holder for the tour category layout that exposes the app bar, toolbar, listings
 * RecyclerView and a container for the mini transport view. The static inflate and bind entry
 * points all reach the constructor, which fills a five-slot array with mapBindings and casts each
 * slot into a field. No data is bound, so mDirtyFlags only records whether executeBindings has run
 * since the last invalidation.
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

public class ActivityTourCategoryBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final RecyclerView listingsList;
    @NonNull
    private final CoordinatorLayout mainContent;
    private long mDirtyFlags;
    @NonNull
    public final FrameLayout miniTransportContainer;
    @NonNull
    public final Toolbar toolbar;

    static {
        sIncludes = null;
        // The values are slot indices, not counts: the app bar goes in slot 1, the toolbar in 2,
        // the list in 3 and the container in 4. Slot 0 holds the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296330, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(2131296748, 3);
        sViewsWithIds.put(2131296794, 4);
    }

    public ActivityTourCategoryBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // Must receive 5, one more than the highest slot index in the table. A smaller size would
        // leave no room for slot 4.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.appBar = (AppBarLayout) bindings[1];
        this.listingsList = (RecyclerView) bindings[3];
        this.mainContent = (CoordinatorLayout) bindings[0];
        // Clears the marker tag on the root so that the same view cannot be bound twice through
        // bind.
        this.mainContent.setTag(null);
        this.miniTransportContainer = (FrameLayout) bindings[4];
        this.toolbar = (Toolbar) bindings[2];
        setRootTag(root);
        // Marks a rebind as pending right away and requests one, which the library runs later
        // through executeBindings.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Returns true from construction until executeBindings has run, and again after each
     * invalidateAll.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts any variable id and stores nothing, because the layout declares no variables.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Every local field id reaches the default branch, so no field change ever counts as a reason
     * to rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    /**
     * The only work is resetting the flag to 0; no view properties are written.
     */
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityTourCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Passes the parent through, so with attachToRoot true the inflated tree is added to root.
        // The result is cast to this type.
        return (ActivityTourCategoryBinding) DataBindingUtil.inflate(inflater, com.belvevan.detour.R.layout.activity_tour_category, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityTourCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached with a null parent, then validates the tag through bind.
        return bind(inflater.inflate(com.belvevan.detour.R.layout.activity_tour_category, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityTourCategoryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourCategoryBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view inflated from any other layout carries a different tag and makes this throw a
        // RuntimeException that names the tag.
        if ("layout/activity_tour_category_0".equals(view.getTag())) {
            return new ActivityTourCategoryBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
