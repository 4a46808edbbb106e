/*
 * Builds a holder for the tour collection detail layout with its collapsing toolbar, hero image,
 * toolbar and tour RecyclerView. The inflate methods either use DataBindingUtil or inflate
 * directly and call bind. bind checks the root tag before the constructor maps the views into a
 * five-slot array and casts each slot into its field. The layout has no variables or observable
 * fields, so binding only toggles mDirtyFlags between pending and clear.
 */
package com.belvevan.detour.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.R;

public class ActivityTourCollectionDetailBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;
    @NonNull
    public final ImageView collectionHeroImage;
    @NonNull
    public final CoordinatorLayout mainContent;
    private long mDirtyFlags;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final RecyclerView tourList;

    static {
        sIncludes = null;
        // Gives each view id its slot: collapsing toolbar 1, hero image 2, toolbar 3 and tour list
        // 4. Slot 0 is left for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296411, 1);
        sViewsWithIds.put(2131296413, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(2131297051, 4);
    }

    public ActivityTourCollectionDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // Fills the five slots in one pass over the tree. A view whose id is missing from the
        // layout leaves its slot null, and that null is copied into the matching field.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.collapsingToolbar = (CollapsingToolbarLayout) bindings[1];
        this.collectionHeroImage = (ImageView) bindings[2];
        this.mainContent = (CoordinatorLayout) bindings[0];
        // Unlike the other views, the root carried the layout marker tag. It is cleared once the
        // mapping is done, so this root no longer passes the check in bind.
        this.mainContent.setTag(null);
        this.toolbar = (Toolbar) bindings[3];
        this.tourList = (RecyclerView) bindings[4];
        setRootTag(root);
        // Runs last so that every field is assigned before a rebind is requested.
        invalidateAll();
    }

    /**
     * Sets the flag to 1 under the lock and then asks the library to schedule executeBindings.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * The lock keeps this read consistent with the writes in invalidateAll and executeBindings.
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
     * Returns true for every id, although no variable exists to receive the value.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * With no tracked fields, this always returns false.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    /**
     * Clears the pending flag; with nothing bound, hasPendingBindings then reports false.
     */
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityTourCollectionDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourCollectionDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast holds only while this layout resolves to this class through the data binding
        // library.
        return (ActivityTourCollectionDetailBinding) DataBindingUtil.inflate(inflater, com.belvevan.detour.R.layout.activity_tour_collection_detail, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityTourCollectionDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourCollectionDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // A null parent and attachToRoot false give a detached root, which is then validated
        // through bind.
        return bind(inflater.inflate(com.belvevan.detour.R.layout.activity_tour_collection_detail, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityTourCollectionDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourCollectionDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view is accepted only when its tag is this layout's marker. Any other tag, including
        // null, throws.
        if ("layout/activity_tour_collection_detail_0".equals(view.getTag())) {
            return new ActivityTourCollectionDetailBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
