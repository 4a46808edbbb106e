/*
 * Maps one inflated cell_listing_playlist_item layout, its root ConstraintLayout and four
 * children, to public fields during construction. The root is exposed as the public field
 * container. Every static inflate and bind method reaches the constructor. The dirty-flag methods
 * only track whether a rebind is pending, and nothing here writes to the views.
 */
package com.belvevan.detour.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvevan.detour.R;

public class CellListingPlaylistItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each class keeps its own map, so slots don't carry over between layouts: 2131296746 is
        // slot 6 in the listing header binding but slot 3 here, read as listingName.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296744, 1);
        sViewsWithIds.put(R.id.image_guideline, 2);
        sViewsWithIds.put(2131296746, 3);
        sViewsWithIds.put(2131296745, 4);
    }
    // views
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final Guideline imageGuideline;
    @NonNull
    public final ImageView listingImage;
    @NonNull
    public final TextView listingLocation;
    @NonNull
    public final TextView listingName;

    private long mDirtyFlags = -1L;
    public CellListingPlaylistItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root at 0 plus the four mapped children.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.container = (ConstraintLayout) bindings[0];
        // The layout tag is cleared on container, which is also the root passed to setRootTag.
        this.container.setTag(null);
        this.imageGuideline = (Guideline) bindings[2];
        this.listingImage = (ImageView) bindings[1];
        this.listingLocation = (TextView) bindings[4];
        this.listingName = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending whenever the flag is non-zero, which holds from construction until
            // executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and value without storing them.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field changes are never handled, matching the zero observed fields given to the
        // superclass.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and zeroes the flags under the lock; nothing else follows, so views keep
            // whatever callers set.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static CellListingPlaylistItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellListingPlaylistItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates into the optional parent through the library and returns the result cast to
        // this class.
        return (CellListingPlaylistItemBinding)DataBindingUtil.<CellListingPlaylistItemBinding>inflate(inflater, R.layout.cell_listing_playlist_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CellListingPlaylistItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellListingPlaylistItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and routes through bind, so the tag check applies here too.
        return bind(inflater.inflate(R.layout.cell_listing_playlist_item, null, false), bindingComponent);
    }
    @NonNull
    public static CellListingPlaylistItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellListingPlaylistItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged "layout/cell_listing_playlist_item_0" is accepted; any other tag, or
        // null, throws RuntimeException.
        if (!"layout/cell_listing_playlist_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellListingPlaylistItemBinding(bindingComponent, view);
    }
}
