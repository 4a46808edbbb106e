/*
 * Wraps the nearby-listings cell layout, giving typed references to its two title labels, its
 * floor selector with down and up buttons and current floor label, and its fragment container.
 * Callers get an instance from an inflate overload or from bind on a view already inflated. Every
 * path ends in the constructor, which finds the views once through mapBindings. No variables or
 * observed fields are bound, so the dirty flag only records that a rebind was requested, and
 * executeBindings just clears it.
 */
package com.belvevan.detour.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvevan.detour.R;

public class CellNearbyListingsContainerBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each child view id to its slot in the array that mapBindings returns; slot 0 is kept
     * for the root.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView currentFloorLabel;
    @NonNull
    public final Button downButton;
    @NonNull
    public final LinearLayout floorSelector;
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    public final FrameLayout nearbyFragmentContainer;
    @NonNull
    public final TextView nearbyTitleLabel;
    @NonNull
    public final TextView thingsToDoTitleLabel;
    @NonNull
    public final Button upButton;
    /**
     * Starts at -1, with every bit set, so hasPendingBindings reports true from construction until
     * the first executeBindings clears it.
     */
    private long mDirtyFlags = -1L;

    static {
        // Seven ids take slots 1 to 7, which is why the constructor asks mapBindings for 8 slots:
        // the root plus seven children.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nearby_title_label, 1);
        sViewsWithIds.put(R.id.floor_selector, 2);
        sViewsWithIds.put(R.id.down_button, 3);
        sViewsWithIds.put(R.id.current_floor_label, 4);
        sViewsWithIds.put(R.id.up_button, 5);
        sViewsWithIds.put(R.id.nearby_fragment_container, 6);
        sViewsWithIds.put(R.id.things_to_do_title_label, 7);
    }

    /**
     * Always false, because the super constructor registers zero observed fields, so no field
     * change can call for a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public CellNearbyListingsContainerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // For example, bindings[4] holds the view with id current_floor_label, the slot the static
        // block gave it; a view whose type differs from the cast below fails with a
        // ClassCastException.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.currentFloorLabel = (TextView) bindings[4];
        this.downButton = (Button) bindings[3];
        this.floorSelector = (LinearLayout) bindings[2];
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the layout tag that bind checked on the root.
        this.mboundView0.setTag(null);
        this.nearbyFragmentContainer = (FrameLayout) bindings[6];
        this.nearbyTitleLabel = (TextView) bindings[1];
        this.thingsToDoTitleLabel = (TextView) bindings[7];
        this.upButton = (Button) bindings[5];
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so the first pass runs after
        // construction.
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

    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    protected void executeBindings() {
        long dirtyFlags;
        // Reading and clearing under the same lock that invalidateAll uses keeps a concurrent
        // invalidate from being lost between the read and the reset.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static CellNearbyListingsContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellNearbyListingsContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (CellNearbyListingsContainerBinding) DataBindingUtil.inflate(inflater, R.layout.cell_nearby_listings_container, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CellNearbyListingsContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellNearbyListingsContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so the root is not added to any view
        // group; bind then checks its tag.
        return bind(inflater.inflate(R.layout.cell_nearby_listings_container, null, false), bindingComponent);
    }

    @NonNull
    public static CellNearbyListingsContainerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellNearbyListingsContainerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag must equal this exact string; a view from another layout, or one with a null
        // tag, fails the equals and reaches the throw.
        if ("layout/cell_nearby_listings_container_0".equals(view.getTag())) {
            return new CellNearbyListingsContainerBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
