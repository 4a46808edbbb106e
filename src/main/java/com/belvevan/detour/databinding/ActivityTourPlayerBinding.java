/*
 * Gives the tour-player activity direct handles to a relative-layout root and four frame
 * containers that other views are placed into. The static inflate and bind entry points both reach
 * the constructor, which scans the hierarchy once with mapBindings and casts each slot to its view
 * type. Unlike some sibling bindings, the root here is a public field. Since the layout declares
 * no variables, invalidateAll only marks one dirty bit, and executeBindings only clears it.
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
import android.widget.RelativeLayout;

import io.intercom.android.sdk.R;

public class ActivityTourPlayerBinding extends ViewDataBinding {

    /**
     * Null, meaning the layout pulls in no other binding layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Assigns array slots 1 to 4 to the four frame containers; slot 0 belongs to the root.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final FrameLayout fragmentContainer;
    @NonNull
    public final FrameLayout hudContainer;
    @NonNull
    public final FrameLayout miniTransportContainer;
    @NonNull
    public final FrameLayout tourPlayerModalFragmentRoot;
    @NonNull
    public final RelativeLayout tourPlayerRoot;
    /**
     * Shared between invalidateAll, hasPendingBindings and executeBindings, always accessed under
     * this object's lock.
     */
    private long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belvevan.detour.R.id.mini_transport_container, 1);
        sViewsWithIds.put(R.id.fragment_container, 2);
        sViewsWithIds.put(com.belvevan.detour.R.id.hud_container, 3);
        sViewsWithIds.put(com.belvevan.detour.R.id.tour_player_modal_fragment_root, 4);
    }

    public ActivityTourPlayerBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Passes 0 observed fields to the base class.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Five slots: the root at 0 plus four ids; for example, the modal root frame ends up in
        // slot 4.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, ActivityTourPlayerBinding.sIncludes, ActivityTourPlayerBinding.sViewsWithIds);
        this.fragmentContainer = (FrameLayout)bindings[2];
        this.hudContainer = (FrameLayout)bindings[3];
        this.miniTransportContainer = (FrameLayout)bindings[1];
        this.tourPlayerModalFragmentRoot = (FrameLayout)bindings[4];
        this.tourPlayerRoot = (RelativeLayout)bindings[0];
        // The tag is cleared after lookup so bind's marker does not stay on the live view.
        this.tourPlayerRoot.setTag((Object)null);
        // Records the binding on the root so the view can later be mapped back to it.
        this.setRootTag(root);
        // The initial invalidation makes hasPendingBindings true until the first executeBindings
        // runs.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        // Requests an asynchronous rebind from the base class instead of binding inline.
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Becomes false again only after executeBindings has zeroed the flags.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        // The variable is discarded and true returned for any id, as the layout has no variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            final long dirtyFlags = this.mDirtyFlags;
            // Clearing under the lock pairs with invalidateAll's locked write; there is no
            // expression work after it.
            this.mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static ActivityTourPlayerBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourPlayerBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
        // DataBindingUtil looks up the binding class by layout id, and this cast assumes that
        // lookup yields this class.
        return (ActivityTourPlayerBinding)DataBindingUtil.inflate(inflater, com.belvevan.detour.R.layout.activity_tour_player, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityTourPlayerBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourPlayerBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final DataBindingComponent bindingComponent) {
        // The parentless inflate keeps attachToRoot false and delegates validation to bind.
        return bind(inflater.inflate(com.belvevan.detour.R.layout.activity_tour_player, (ViewGroup)null, false), bindingComponent);
    }

    @NonNull
    public static ActivityTourPlayerBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourPlayerBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Rejects any root whose tag is not the activity_tour_player marker, including a root
        // without a tag.
        if (!"layout/activity_tour_player_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityTourPlayerBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Always false because nothing observable is bound.
        return false;
    }
}
