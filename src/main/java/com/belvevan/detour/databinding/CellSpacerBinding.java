/*
 * Wraps the spacer cell layout, whose root LinearLayout is the only view it tracks. The inflate
 * overloads and bind all reach the constructor, which takes the root from the single slot that
 * mapBindings fills. Nothing is bound, so the dirty flag only records requested rebinds.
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
import android.widget.LinearLayout;

import com.belvevan.detour.R;

public class CellSpacerBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because no child view id is mapped; only the root is collected.
     */
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * -1 sets every bit, so a pending binding is reported until executeBindings first runs.
     */
    private long mDirtyFlags = -1L;

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Every localFieldId falls to default and returns false, since zero fields are observed.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    public CellSpacerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // One slot is enough: index 0 is the root itself.
        this.mboundView0 = (LinearLayout) mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds)[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // Schedules executeBindings, which resets the flag to 0 and applies nothing else.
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
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static CellSpacerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellSpacerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate returns the base type, so this cast relies on the cell_spacer
        // layout yielding this class.
        return (CellSpacerBinding) DataBindingUtil.inflate(inflater, R.layout.cell_spacer, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CellSpacerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellSpacerBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // With a null parent and no attach, the returned root is not in any hierarchy; the caller
        // must add it.
        return bind(inflater.inflate(R.layout.cell_spacer, null, false), bindingComponent);
    }

    @NonNull
    public static CellSpacerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellSpacerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A null or different tag fails this check, and the message shows the tag found, for
        // example "view tag isn't correct on view:null".
        if ("layout/cell_spacer_0".equals(view.getTag())) {
            return new CellSpacerBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
