/*
 * Wraps the tour action item cell: a RelativeLayout root holding an icon ImageView and a title
 * TextView, both exposed as public final fields. Every factory method ends in the constructor,
 * which fills these fields from a three-slot array built by mapBindings and then schedules a first
 * rebind. No variables are bound, so a rebind only clears the dirty flag.
 */
package com.belvevan.detour.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvevan.detour.R;

public class CellTourActionItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The icon id goes to slot 1 and the title id to slot 2; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ImageView cellExploreActivityIcon;
    @NonNull
    public final TextView cellExploreActivityTitle;
    @NonNull
    public final RelativeLayout container;
    /**
     * -1 keeps hasPendingBindings true until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cell_explore_activity_icon, 1);
        sViewsWithIds.put(R.id.cell_explore_activity_title, 2);
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public CellTourActionItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 3 slots: the root plus the two mapped ids.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.cellExploreActivityIcon = (ImageView) bindings[1];
        this.cellExploreActivityTitle = (TextView) bindings[2];
        this.container = (RelativeLayout) bindings[0];
        // Removes the root's layout tag once bind has matched it.
        this.container.setTag(null);
        setRootTag(root);
        // Sets the flag and requests a rebind, so a pending binding exists right after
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

    /**
     * Accepts any variableId and ignores the value, because this binding holds no variable fields.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Reads and zeroes the flag under the lock; with no bound expressions, nothing further is
     * applied.
     */
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static CellTourActionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the default component set on DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellTourActionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (CellTourActionItemBinding) DataBindingUtil.inflate(inflater, R.layout.cell_tour_action_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CellTourActionItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellTourActionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // bind throws a RuntimeException if the inflated root lacks the expected layout tag.
        return bind(inflater.inflate(R.layout.cell_tour_action_item, null, false), bindingComponent);
    }

    @NonNull
    public static CellTourActionItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellTourActionItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only this exact tag is accepted; any other value, null included, reaches the throw.
        if ("layout/cell_tour_action_item_0".equals(view.getTag())) {
            return new CellTourActionItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
