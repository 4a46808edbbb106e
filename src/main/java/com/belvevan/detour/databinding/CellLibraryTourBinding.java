/*
 * Wraps one inflated cell_library_tour layout and exposes sixteen of its child views as typed
 * fields, found in a single pass over the view tree. Each static inflate or bind path ends in the
 * constructor. The constructor maps the views, swaps the root's layout tag for this binding and
 * marks it dirty. A single dirty flag, held under the instance lock, is set by invalidateAll,
 * cleared by executeBindings and read by hasPendingBindings. Nothing in this class writes to the
 * views, so callers fill them through the fields.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.belvevan.detour.R;

public class CellLibraryTourBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Keys are view ids from the layout, and values are the slot in the mapBindings array that
        // receives that view. Slot 0 is left for the root, so these values run from 1 to 16.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131297049, 1);
        sViewsWithIds.put(2131296432, 2);
        sViewsWithIds.put(2131296492, 3);
        sViewsWithIds.put(2131297023, 4);
        sViewsWithIds.put(2131296512, 5);
        sViewsWithIds.put(2131296507, 6);
        sViewsWithIds.put(2131296506, 7);
        sViewsWithIds.put(2131296502, 8);
        sViewsWithIds.put(2131296802, 9);
        sViewsWithIds.put(2131296833, 10);
        sViewsWithIds.put(2131296834, 11);
        sViewsWithIds.put(2131296901, 12);
        sViewsWithIds.put(2131297079, 13);
        sViewsWithIds.put(2131296463, 14);
        sViewsWithIds.put(2131296878, 15);
        sViewsWithIds.put(2131296429, 16);
    }
    // views
    @NonNull
    public final ImageView compassImageView;
    @NonNull
    public final ImageView completionView;
    @NonNull
    public final TextView createdLabel;
    @NonNull
    public final TextView distanceLabel;
    @NonNull
    public final ImageView downloadCompleteView;
    @NonNull
    public final CircleProgressView downloadProgressView;
    @NonNull
    public final ImageView downloadStartView;
    @NonNull
    public final TextView durationLabel;
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageButton moreButton;
    @NonNull
    public final FrameLayout ownershipInfo;
    @NonNull
    public final TextView ownershipTypeLabel;
    @NonNull
    public final ImageView publisherImageView;
    @NonNull
    public final LinearLayout revisionInfo;
    @NonNull
    public final TextView titleLabel;
    @NonNull
    public final ImageView tourImage;
    @NonNull
    public final TextView versionLabel;

    /**
     * Starts with all bits set, so the binding reads as pending from creation; invalidateAll in
     * the constructor then narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;
    public CellLibraryTourBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Size 17 is the root plus the 16 mapped ids, one more than the highest slot value in
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        // Each cast must match the layout's widget at that id, or construction fails with
        // ClassCastException; for example, the id stored with value 16 lands in bindings[16] and
        // becomes compassImageView.
        this.compassImageView = (ImageView) bindings[16];
        this.completionView = (ImageView) bindings[2];
        this.createdLabel = (TextView) bindings[14];
        this.distanceLabel = (TextView) bindings[3];
        this.downloadCompleteView = (ImageView) bindings[8];
        this.downloadProgressView = (CircleProgressView) bindings[7];
        this.downloadStartView = (ImageView) bindings[6];
        this.durationLabel = (TextView) bindings[5];
        this.rootView = (ConstraintLayout) bindings[0];
        // Clears the layout tag that bind checked, before setRootTag records this binding on the
        // root view.
        this.rootView.setTag(null);
        this.moreButton = (ImageButton) bindings[9];
        this.ownershipInfo = (FrameLayout) bindings[10];
        this.ownershipTypeLabel = (TextView) bindings[11];
        this.publisherImageView = (ImageView) bindings[15];
        this.revisionInfo = (LinearLayout) bindings[12];
        this.titleLabel = (TextView) bindings[4];
        this.tourImage = (ImageView) bindings[1];
        this.versionLabel = (TextView) bindings[13];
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
            // Any set bit means pending: true after construction, when the flags are 0x1, and
            // false once executeBindings has reset them to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and returns true for every id and value, null included.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field change ever asks for a rebind, in line with the 0 observed fields passed to the
        // superclass constructor.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then zeroing under the lock is the whole pass; no view is touched, so
            // the only effect is that hasPendingBindings turns false.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static CellLibraryTourBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellLibraryTourBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates R.layout.cell_library_tour into the optional parent through the binding
        // library, which returns a binding of this class for it.
        return (CellLibraryTourBinding)DataBindingUtil.<CellLibraryTourBinding>inflate(inflater, R.layout.cell_library_tour, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CellLibraryTourBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellLibraryTourBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then sends the view through bind so the
        // tag check still runs.
        return bind(inflater.inflate(R.layout.cell_library_tour, null, false), bindingComponent);
    }
    @NonNull
    public static CellLibraryTourBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellLibraryTourBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root tag must equal this string exactly. A null or other tag, such as a root from
        // another layout, throws RuntimeException naming the tag.
        if (!"layout/cell_library_tour_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellLibraryTourBinding(bindingComponent, view);
    }
}
