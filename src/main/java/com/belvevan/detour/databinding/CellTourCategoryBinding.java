/*
 * Wraps the tour category cell: a ConstraintLayout root with an icon, a disclosure indicator, name
 * and description labels, and a Guideline. Callers inflate the layout or bind an existing view;
 * both reach the constructor, which takes six views from mapBindings by slot number and schedules
 * the first rebind. Nothing is bound to data, so the dirty flag only records pending rebinds, and
 * executeBindings clears it.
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

public class CellTourCategoryBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The static block fills slots 1 to 5 in its own order; the root container uses slot 0.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView categoryDescription;
    @NonNull
    public final ImageView categoryIcon;
    @NonNull
    public final TextView categoryName;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final ImageView disclosureIndicator;
    @NonNull
    public final Guideline guideline;
    /**
     * -1 makes hasPendingBindings true until executeBindings first zeroes it.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.category_icon, 1);
        sViewsWithIds.put(R.id.disclosure_indicator, 2);
        sViewsWithIds.put(R.id.category_name, 3);
        sViewsWithIds.put(R.id.category_description, 4);
        sViewsWithIds.put(R.id.guideline, 5);
    }

    /**
     * No field is observed, since the super call passes 0, so a change never calls for a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public CellTourCategoryBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // For example, category_name was put at 3, so bindings[3] is read as categoryName; moving
        // a slot in the static block means changing the matching index here.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.categoryDescription = (TextView) bindings[4];
        this.categoryIcon = (ImageView) bindings[1];
        this.categoryName = (TextView) bindings[3];
        this.container = (ConstraintLayout) bindings[0];
        // Drops the layout tag that bind required, now that the binding wraps the view.
        this.container.setTag(null);
        this.disclosureIndicator = (ImageView) bindings[2];
        this.guideline = (Guideline) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Set to 1 rather than -1; any non-zero value makes hasPendingBindings true.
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
     * Returns true for any id and keeps nothing, as this binding has no variable fields.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Takes and resets the flag under the lock, so an invalidateAll racing with this call is not
     * lost.
     */
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static CellTourCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellTourCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast holds only if cell_tour_category yields this binding class.
        return (CellTourCategoryBinding) DataBindingUtil.inflate(inflater, R.layout.cell_tour_category, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CellTourCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellTourCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // The view is inflated without a parent, so the caller must add it to a hierarchy.
        return bind(inflater.inflate(R.layout.cell_tour_category, null, false), bindingComponent);
    }

    @NonNull
    public static CellTourCategoryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellTourCategoryBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this tag; anything else, null included, ends in the exception below.
        if ("layout/cell_tour_category_0".equals(view.getTag())) {
            return new CellTourCategoryBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
