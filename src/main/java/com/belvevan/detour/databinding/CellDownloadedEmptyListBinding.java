/*
 * Binds an empty-downloads placeholder cell: an image, a title and a description inside a private
 * relative-layout root. The static inflate methods load the cell layout, while bind wraps an
 * existing view after checking that its root tag names this layout. Construction resolves the
 * three children through one mapBindings walk using sViewsWithIds, then marks the binding dirty.
 * Because the layout has no variables, the rebind cycle performs no view updates and only toggles
 * the dirty flag.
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

public class CellDownloadedEmptyListBinding extends ViewDataBinding {

    /**
     * Null, so no included layouts are resolved.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot table: image at 1, title at 2, description at 3, root at 0.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView description;
    @NonNull
    public final ImageView downloadsImage;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final TextView title;
    /**
     * Pending-rebind bits; any nonzero value keeps hasPendingBindings true.
     */
    private long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belvevan.detour.R.id.downloads_image, 1);
        sViewsWithIds.put(com.belvevan.detour.R.id.title, 2);
        sViewsWithIds.put(io.intercom.android.sdk.fcm.R.id.description, 3);
    }

    public CellDownloadedEmptyListBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Registers zero observed fields with the base class.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Four slots hold the root plus three children; for example, the description text view is
        // read back from slot 3.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, CellDownloadedEmptyListBinding.sIncludes, CellDownloadedEmptyListBinding.sViewsWithIds);
        this.description = (TextView)bindings[3];
        this.downloadsImage = (ImageView)bindings[1];
        this.mboundView0 = (RelativeLayout)bindings[0];
        // Clears the marker tag after the lookup so the root is not mistaken for unbound markup.
        this.mboundView0.setTag((Object)null);
        this.title = (TextView)bindings[2];
        // Links the root view back to this binding.
        this.setRootTag(root);
        // Leaves a pending pass queued right after construction.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        // Rebinding is deferred to the base class's scheduler.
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
        // Ignores the id and value and reports true, since no variables are declared.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            final long dirtyFlags = this.mDirtyFlags;
            // Resetting under the lock keeps it ordered with invalidateAll's write.
            this.mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static CellDownloadedEmptyListBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellDownloadedEmptyListBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
        // The cast assumes DataBindingUtil resolves this layout id to this binding class.
        return (CellDownloadedEmptyListBinding)DataBindingUtil.inflate(inflater, com.belvevan.detour.R.layout.cell_downloaded_empty_list, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CellDownloadedEmptyListBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellDownloadedEmptyListBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final DataBindingComponent bindingComponent) {
        // Inflated detached with a null parent, then routed through bind's tag check.
        return bind(inflater.inflate(com.belvevan.detour.R.layout.cell_downloaded_empty_list, (ViewGroup)null, false), bindingComponent);
    }

    @NonNull
    public static CellDownloadedEmptyListBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellDownloadedEmptyListBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Only the cell_downloaded_empty_list marker passes; any other or missing tag throws with
        // the found value in the message.
        if (!"layout/cell_downloaded_empty_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellDownloadedEmptyListBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Nothing observable is bound, so false is always returned.
        return false;
    }
}
