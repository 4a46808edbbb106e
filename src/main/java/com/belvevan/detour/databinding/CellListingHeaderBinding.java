/*
 * Binds one inflated cell_listing_header layout and exposes its mapped children as typed fields:
 * text labels, an image, a WebView inside a FrameLayout, a guideline, plain spacer views and a
 * CallToActionButton. The constructor does all the work once, filling each field from a slot of
 * the mapBindings array and then tagging and invalidating the root. The dirty-flag methods share
 * one long under the instance lock. No method here reads a value into the views, so content is set
 * by callers through the fields.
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
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvevan.detour.R;
import com.belvevan.detour.ui.CallToActionButton;

public class CellListingHeaderBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ids enter either as literal numbers or as R.id constants; both are plain int keys, so
        // only the slot numbers 1 to 16 matter to the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296744, 1);
        sViewsWithIds.put(R.id.image_end, 2);
        sViewsWithIds.put(2131296372, 3);
        sViewsWithIds.put(2131296380, 4);
        sViewsWithIds.put(2131296492, 5);
        sViewsWithIds.put(2131296746, 6);
        sViewsWithIds.put(R.id.description_view_container, 7);
        sViewsWithIds.put(2131296474, 8);
        sViewsWithIds.put(2131296951, 9);
        sViewsWithIds.put(R.id.metadata_guideline, 10);
        sViewsWithIds.put(2131296790, 11);
        sViewsWithIds.put(2131296512, 12);
        sViewsWithIds.put(2131296757, 13);
        sViewsWithIds.put(2131296511, 14);
        sViewsWithIds.put(2131296754, 15);
        sViewsWithIds.put(R.id.spacer_bottom, 16);
    }
    // views
    @NonNull
    public final CallToActionButton callToActionButton;
    @NonNull
    public final TextView categoryName;
    @NonNull
    public final WebView descriptionView;
    @NonNull
    public final FrameLayout descriptionViewContainer;
    @NonNull
    public final TextView distanceLabel;
    @NonNull
    public final TextView duration;
    @NonNull
    public final TextView durationLabel;
    @NonNull
    public final View imageEnd;
    @NonNull
    public final ImageView listingImage;
    @NonNull
    public final TextView listingName;
    @NonNull
    public final TextView location;
    @NonNull
    public final TextView locationLabel;
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Guideline metadataGuideline;
    @NonNull
    public final TextView metadataLabel;
    @NonNull
    public final View separator;
    @NonNull
    public final View spacerBottom;

    /**
     * -1L sets every bit, so hasPendingBindings is true even before invalidateAll runs.
     */
    private long mDirtyFlags = -1L;
    public CellListingHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The 17 slots cover index 0 for the root and the sixteen values 1 to 16; for example, the
        // key R.id.description_view_container fills bindings[7], read as descriptionViewContainer.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        // Each cast must agree with the layout's widget at that slot. The three plain View fields
        // accept any widget, while the others fail with ClassCastException on a mismatch.
        this.callToActionButton = (CallToActionButton) bindings[3];
        this.categoryName = (TextView) bindings[4];
        this.descriptionView = (WebView) bindings[8];
        this.descriptionViewContainer = (FrameLayout) bindings[7];
        this.distanceLabel = (TextView) bindings[5];
        this.duration = (TextView) bindings[14];
        this.durationLabel = (TextView) bindings[12];
        this.imageEnd = (View) bindings[2];
        this.listingImage = (ImageView) bindings[1];
        this.listingName = (TextView) bindings[6];
        this.location = (TextView) bindings[15];
        this.locationLabel = (TextView) bindings[13];
        this.rootView = (ConstraintLayout) bindings[0];
        // Drops the layout tag that bind verified; setRootTag then records this binding on the
        // same root.
        this.rootView.setTag(null);
        this.metadataGuideline = (Guideline) bindings[10];
        this.metadataLabel = (TextView) bindings[11];
        this.separator = (View) bindings[9];
        this.spacerBottom = (View) bindings[16];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // requestRebind runs outside the lock, after the flag is already set, so the pass it
        // schedules sees the dirty bit.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flag under the same lock as the writers: 0x1 after construction reports
            // true, and 0 after executeBindings reports false.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variable id and value, null included, without keeping it.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields registered, no change notification can start a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Clearing the flags is the pass's only effect; no view is written.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static CellListingHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellListingHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Parent and attachToRoot go straight to the library inflater together with the
        // cell_listing_header layout id.
        return (CellListingHeaderBinding)DataBindingUtil.<CellListingHeaderBinding>inflate(inflater, R.layout.cell_listing_header, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CellListingHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellListingHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // With no parent, the root gets no layout params from one; bind then checks the tag before
        // wrapping.
        return bind(inflater.inflate(R.layout.cell_listing_header, null, false), bindingComponent);
    }
    @NonNull
    public static CellListingHeaderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellListingHeaderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A null tag also fails, since equals is called on the constant; the exception message
        // shows the tag that was found.
        if (!"layout/cell_listing_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellListingHeaderBinding(bindingComponent, view);
    }
}
