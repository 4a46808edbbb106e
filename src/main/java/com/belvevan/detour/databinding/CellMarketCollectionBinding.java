/*
 * Exposes an inflated cell_market_collection layout, a RelativeLayout root holding an image and a
 * name label, as collectionImage and collectionName. The constructor maps both in one pass, tags
 * the root and marks the binding dirty; the static inflate and bind methods only reach it by
 * different routes. The dirty flag records a pending rebind, but no step writes to either view.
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

public class CellMarketCollectionBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Two ids map to slots 1 and 2, and slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296414, 1);
        sViewsWithIds.put(2131296416, 2);
    }
    // views
    @NonNull
    public final ImageView collectionImage;
    @NonNull
    public final TextView collectionName;
    @NonNull
    private final RelativeLayout rootView;

    private long mDirtyFlags = -1L;
    public CellMarketCollectionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Size 3 is the root plus the two mapped views. Each cast fails with ClassCastException if
        // the layout's widget at that id has a different type.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.collectionImage = (ImageView) bindings[1];
        this.collectionName = (TextView) bindings[2];
        this.rootView = (RelativeLayout) bindings[0];
        // The root stays private; its layout tag is cleared before setRootTag records this binding
        // there.
        this.rootView.setTag(null);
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
            // True from construction until executeBindings zeroes the flag, and again after each
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id and value, null included, yields true; nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so no change can trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The copy and reset share the lock with invalidateAll and hasPendingBindings.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static CellMarketCollectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellMarketCollectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The library inflates the layout into the optional parent and hands back this binding
        // type.
        return (CellMarketCollectionBinding)DataBindingUtil.<CellMarketCollectionBinding>inflate(inflater, R.layout.cell_market_collection, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CellMarketCollectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellMarketCollectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // No parent and not attached; bind then validates the root tag.
        return bind(inflater.inflate(R.layout.cell_market_collection, null, false), bindingComponent);
    }
    @NonNull
    public static CellMarketCollectionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellMarketCollectionBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects with a RuntimeException any root whose tag is not exactly
        // "layout/cell_market_collection_0", null included.
        if (!"layout/cell_market_collection_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellMarketCollectionBinding(bindingComponent, view);
    }
}
