/*
 * Exposes the views of a download-progress list cell as typed fields: a progress bar and two text
 * labels inside a private relative-layout root. Callers obtain the binding from inflate, usually
 * with the list's parent group, or from bind on a view they already have. The constructor locates
 * the three children in one mapBindings pass using the id-to-slot table. The cell declares no
 * variables, so the only binding state is a flag that invalidateAll sets and executeBindings
 * clears.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvevan.detour.R;

public class CellDownloadProgressBinding extends ViewDataBinding {

    /**
     * Null; the cell layout includes no other layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids for the two labels and the progress bar, mapped to slots 1 to 3 in that order; slot 0 is
     * the root.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ProgressBar downloadProgressBar;
    @NonNull
    public final TextView downloadingLabel;
    @NonNull
    public final TextView downloadingSpeedLabel;
    /**
     * Private root, reachable through getRoot.
     */
    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * Set by invalidateAll and cleared by executeBindings, both under this object's lock.
     */
    private long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belvevan.detour.R.id.downloading_label, 1);
        sViewsWithIds.put(com.belvevan.detour.R.id.downloading_speed_label, 2);
        sViewsWithIds.put(com.belvevan.detour.R.id.download_progress_bar, 3);
    }

    public CellDownloadProgressBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // The 0 means no observable fields, matching the empty onFieldChange.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Size 4 is the root and three children; for example, the progress bar is read from slot 3
        // and the speed label from slot 2.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, CellDownloadProgressBinding.sIncludes, CellDownloadProgressBinding.sViewsWithIds);
        this.downloadProgressBar = (ProgressBar)bindings[3];
        this.downloadingLabel = (TextView)bindings[1];
        this.downloadingSpeedLabel = (TextView)bindings[2];
        this.mboundView0 = (RelativeLayout)bindings[0];
        // Clears the marker tag that bind matched, so the root is treated as already bound.
        this.mboundView0.setTag((Object)null);
        // Saves the binding on the root so it can be recovered from the view.
        this.setRootTag(root);
        // Forces an initial pending state and schedules the first pass.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        // Asks the base class to run executeBindings later.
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
        // Returns true for any id and stores nothing, since the cell has no variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            final long dirtyFlags = this.mDirtyFlags;
            // The reset under the lock ends the pending state; there are no expressions to
            // evaluate.
            this.mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static CellDownloadProgressBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellDownloadProgressBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
        // This overload passes the parent through, so attachToRoot decides whether the cell is
        // added to it; the cast relies on the layout-to-class mapping.
        return (CellDownloadProgressBinding)DataBindingUtil.inflate(inflater, com.belvevan.detour.R.layout.cell_download_progress, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CellDownloadProgressBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellDownloadProgressBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final DataBindingComponent bindingComponent) {
        // Builds the cell with no parent and no attachment, then validates it in bind.
        return bind(inflater.inflate(com.belvevan.detour.R.layout.cell_download_progress, (ViewGroup)null, false), bindingComponent);
    }

    @NonNull
    public static CellDownloadProgressBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellDownloadProgressBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Fails fast unless the root carries the cell_download_progress marker; a null tag fails
        // too.
        if (!"layout/cell_download_progress_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellDownloadProgressBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No observed fields exist, so no change is ever handled.
        return false;
    }
}
