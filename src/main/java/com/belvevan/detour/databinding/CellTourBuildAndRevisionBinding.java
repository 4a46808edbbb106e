/*
 * Wraps the build-and-revision cell: a FrameLayout root, exposed as testingRecognizer, holding one
 * TextView, infoLabel. The factory methods inflate a view or accept one, check its layout tag, and
 * build the binding, whose constructor pulls both views from a two-slot mapBindings array. The
 * dirty flag is the only state: invalidateAll sets it and executeBindings clears it, with nothing
 * else applied.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvevan.detour.R;

public class CellTourBuildAndRevisionBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only info_label is mapped, to slot 1; the root needs no entry.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView infoLabel;
    /**
     * -1 has every bit set, so hasPendingBindings is true before the first executeBindings.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final FrameLayout testingRecognizer;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.info_label, 1);
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public CellTourBuildAndRevisionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 2 slots: testingRecognizer, the root, comes from slot 0, and infoLabel from slot 1.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.infoLabel = (TextView) bindings[1];
        this.testingRecognizer = (FrameLayout) bindings[0];
        // Clears the layout tag on the root after bind has checked it.
        this.testingRecognizer.setTag(null);
        // Stores this binding in a tag on the root, so it can be looked up from the view later.
        setRootTag(root);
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
            // Non-zero means invalidateAll has run, or the initial -1 remains, since the last
            // executeBindings.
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
    public static CellTourBuildAndRevisionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellTourBuildAndRevisionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // When attachToRoot is true and root is non-null, the inflated layout is also added to
        // root.
        return (CellTourBuildAndRevisionBinding) DataBindingUtil.inflate(inflater, R.layout.cell_tour_build_and_revision, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CellTourBuildAndRevisionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellTourBuildAndRevisionBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // No parent is passed, so the root is not attached; bind then validates its tag.
        return bind(inflater.inflate(R.layout.cell_tour_build_and_revision, null, false), bindingComponent);
    }

    @NonNull
    public static CellTourBuildAndRevisionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellTourBuildAndRevisionBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A null tag or any other string fails this equals check and leads to the RuntimeException
        // below.
        if ("layout/cell_tour_build_and_revision_0".equals(view.getTag())) {
            return new CellTourBuildAndRevisionBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
