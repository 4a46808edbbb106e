/*
 * Binds the views of the multi-scene explore screen. Under a CoordinatorLayout root sit an app
 * bar, a collapsing toolbar, a featured container with a ViewPager and TabLayout, and a toolbar.
 * There are also a more-actions image button, a show-map LinearLayout, a RecyclerView and a
 * CallToActionButton. The static inflate overloads either inflate through DataBindingUtil or
 * inflate directly and hand the root to bind, which checks the layout tag before constructing. The
 * constructor casts eleven slots from mapBindings into public fields, then marks the binding
 * dirty. With no variables, the remaining methods only record and clear pending rebinds.
 */
package com.belvevan.detour.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belvevan.detour.ui.CallToActionButton;
import com.google.android.gms.R;

public class FragmentExploreMultiSceneBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots run from 1 to 10 in this map. The root has no entry here and occupies slot 0.
        sViewsWithIds.put(com.belvevan.detour.R.id.appBar, 1);
        sViewsWithIds.put(com.belvevan.detour.R.id.collapsing_toolbar, 2);
        sViewsWithIds.put(com.belvevan.detour.R.id.featured_container, 3);
        sViewsWithIds.put(com.belvevan.detour.R.id.featured_pager, 4);
        sViewsWithIds.put(com.belvevan.detour.R.id.featured_tabs, 5);
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(com.belvevan.detour.R.id.more_actions_button, 7);
        sViewsWithIds.put(com.belvevan.detour.R.id.show_map_button, 8);
        sViewsWithIds.put(com.belvevan.detour.R.id.recycler_view, 9);
        sViewsWithIds.put(com.belvevan.detour.R.id.start_tour_button, 10);
    }

    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;
    @NonNull
    public final CoordinatorLayout coordinatorLayout;
    @NonNull
    public final ConstraintLayout featuredContainer;
    @NonNull
    public final ViewPager featuredPager;
    @NonNull
    public final TabLayout featuredTabs;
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

    public FragmentExploreMultiSceneBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Eleven slots: the root plus the ten mapped ids. Each cast below must match the view
        // class the layout declares at that id, or construction throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.appBar = (AppBarLayout) bindings[1];
        this.collapsingToolbar = (CollapsingToolbarLayout) bindings[2];
        this.featuredContainer = (ConstraintLayout) bindings[3];
        this.featuredPager = (ViewPager) bindings[4];
        this.featuredTabs = (TabLayout) bindings[5];
        this.moreActionsButton = (ImageButton) bindings[7];
        this.recyclerView = (RecyclerView) bindings[9];
        this.showMapButton = (LinearLayout) bindings[8];
        // CallToActionButton is an app view class, so the layout must declare that class, or a
        // subclass, for start_tour_button.
        this.startTourButton = (CallToActionButton) bindings[10];
        this.toolbar = (Toolbar) bindings[6];

        // Unlike the other slots, the root is exposed as a public field, coordinatorLayout. Its
        // layout marker tag is cleared once it has been cast.
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        this.coordinatorLayout.setTag(null);

        setRootTag(root);
        // Called after every field is assigned. It sets the dirty flag from the initial all-ones
        // value to 1 and requests a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Under the lock, so hasPendingBindings and executeBindings never see a half-updated
            // value.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist for this layout, so every id is reported as accepted and nothing is
        // stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call registered 0 local fields, so there is no observed field whose change
        // could require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No bound variables; only the dirty flag is cleared
        long dirtyFlags = 0;
        synchronized (this) {
            // After this reset, hasPendingBindings returns false until invalidateAll sets the flag
            // to 1 again.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static FragmentExploreMultiSceneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentExploreMultiSceneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentExploreMultiSceneBinding>inflate(inflater, com.belvevan.detour.R.layout.fragment_explore_multi_scene, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentExploreMultiSceneBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentExploreMultiSceneBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // A null parent with attachToRoot false leaves the returned root unattached. bind() then
        // verifies its tag.
        return bind(inflater.inflate(com.belvevan.detour.R.layout.fragment_explore_multi_scene, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentExploreMultiSceneBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentExploreMultiSceneBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // For example, a view inflated from the single-scene layout carries a different tag and is
        // rejected here with a RuntimeException.
        if (!"layout/fragment_explore_multi_scene_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentExploreMultiSceneBinding(bindingComponent, view);
    }
}
