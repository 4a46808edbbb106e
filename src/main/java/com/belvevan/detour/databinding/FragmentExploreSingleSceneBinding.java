/*
 * Binds the views of the single-scene explore screen. Under a CoordinatorLayout root sit an app
 * bar, a collapsing toolbar, an ExploreHeaderView and a toolbar, along with a more-actions image
 * button, a show-map LinearLayout, a RecyclerView and a CallToActionButton. The static inflate and
 * bind overloads all lead to the constructor, which builds a nine-slot array with mapBindings and
 * casts each slot to its field. No variables are bound, so invalidateAll, hasPendingBindings and
 * executeBindings only set, report and clear a single dirty flag.
 */
package com.belvevan.detour.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belvevan.detour.activities.tourplayer.ExploreHeaderView;
import com.belvevan.detour.ui.CallToActionButton;
import com.google.android.gms.R;

public class FragmentExploreSingleSceneBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(com.belvevan.detour.R.id.appBar, 1);
        sViewsWithIds.put(com.belvevan.detour.R.id.collapsing_toolbar, 2);
        // The ExploreHeaderView takes slot 3, the app-defined header class. The layout must
        // declare that class at header_view for the cast in the constructor to succeed.
        sViewsWithIds.put(com.belvevan.detour.R.id.header_view, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(com.belvevan.detour.R.id.more_actions_button, 5);
        sViewsWithIds.put(com.belvevan.detour.R.id.show_map_button, 6);
        sViewsWithIds.put(com.belvevan.detour.R.id.recycler_view, 7);
        sViewsWithIds.put(com.belvevan.detour.R.id.start_tour_button, 8);
    }

    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;
    @NonNull
    public final CoordinatorLayout coordinatorLayout;
    @NonNull
    public final ExploreHeaderView headerView;
    @NonNull
    public final ImageButton moreActionsButton;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final LinearLayout showMapButton;
    @NonNull
    public final CallToActionButton startTourButton;
    @NonNull
    public final Toolbar toolbar;

    public FragmentExploreSingleSceneBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The size 9 is root slot 0 plus the eight ids above. A new entry in the static block
        // needs a matching increase here.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.appBar = (AppBarLayout) bindings[1];
        this.collapsingToolbar = (CollapsingToolbarLayout) bindings[2];
        this.headerView = (ExploreHeaderView) bindings[3];
        this.moreActionsButton = (ImageButton) bindings[5];
        this.recyclerView = (RecyclerView) bindings[7];
        this.showMapButton = (LinearLayout) bindings[6];
        this.startTourButton = (CallToActionButton) bindings[8];
        this.toolbar = (Toolbar) bindings[4];

        // The root has no id entry above and comes from slot 0. Clearing its tag removes the
        // layout marker bind() checked.
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        this.coordinatorLayout.setTag(null);

        setRootTag(root);
        // The last constructor step. It turns the all-ones field initializer into 1 and asks for a
        // rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings run, then false until the
            // next invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id because there is nothing to set, so a caller cannot tell a known
        // variable from an unknown one.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered (the super call passed 0), so this always reports
        // no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No bound variables; only the dirty flag is cleared
        long dirtyFlags = 0;
        synchronized (this) {
            // The read and the reset happen together under the lock. Only the reset matters here,
            // because no bound value depends on the flag.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static FragmentExploreSingleSceneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentExploreSingleSceneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Delegates to DataBindingUtil, which inflates this layout into the optional parent and
        // builds the binding with the given component.
        return DataBindingUtil.<FragmentExploreSingleSceneBinding>inflate(inflater, com.belvevan.detour.R.layout.fragment_explore_single_scene, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentExploreSingleSceneBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentExploreSingleSceneBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then routes through bind() so the tag check still applies.
        return bind(inflater.inflate(com.belvevan.detour.R.layout.fragment_explore_single_scene, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentExploreSingleSceneBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentExploreSingleSceneBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose tag is null or names another layout fails here before any casting is
        // attempted.
        if (!"layout/fragment_explore_single_scene_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentExploreSingleSceneBinding(bindingComponent, view);
    }
}
