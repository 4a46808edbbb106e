/*
 * Wraps the market detail screen layout. Its root is a CoordinatorLayout holding an app bar with a
 * collapsing toolbar, a featured ViewPager with tabs, a tour list, a search results card with its
 * own list, and a bottom card. The static block gives nine views fixed slots by resource id. The
 * constructor reads all eleven slots back into public fields. Every inflate and bind overload
 * reaches the constructor, which ends by marking the binding dirty. Because this file imports the
 * Play services R, every resource of this app is written with its full package name.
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
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.R;

public class ActivityMarketDetailBinding extends ViewDataBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Keys are resource ids and values are slots in the bindings array: the entries here use 2 to
	 * 10. Slot 0 is the root and slot 1 the bottom card, which has no entry.
	 */
	@Nullable
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
			sViewsWithIds.put(com.belvevan.detour.R.id.appbar, 2);
			sViewsWithIds.put(com.belvevan.detour.R.id.collapsing_toolbar, 3);
			sViewsWithIds.put(com.belvevan.detour.R.id.market_featured_container, 4);
			sViewsWithIds.put(com.belvevan.detour.R.id.market_featured, 5);
			sViewsWithIds.put(com.belvevan.detour.R.id.market_featured_tabs, 6);
			// This toolbar id comes from com.google.android.gms.R, the file's imported R, while
			// every other id here uses com.belvevan.detour.R. Changing the import changes which id
			// value is looked up.
			sViewsWithIds.put(R.id.toolbar, 7);
			sViewsWithIds.put(com.belvevan.detour.R.id.tour_list, 8);
			sViewsWithIds.put(com.belvevan.detour.R.id.search_results_container, 9);
			sViewsWithIds.put(com.belvevan.detour.R.id.search_results_view, 10);
	}

	@NonNull
	public final AppBarLayout appbar;
	@NonNull
	public final CardView bottomCard;
	@NonNull
	public final CollapsingToolbarLayout collapsingToolbar;
	@NonNull
	public final CoordinatorLayout mainContent;
	@NonNull
	public final ViewPager marketFeatured;
	@NonNull
	public final RelativeLayout marketFeaturedContainer;
	@NonNull
	public final TabLayout marketFeaturedTabs;
	@NonNull
	public final CardView searchResultsContainer;
	@NonNull
	public final RecyclerView searchResultsView;
	@NonNull
	public final Toolbar toolbar;
	@NonNull
	public final RecyclerView tourList;
	/**
	 * All bits set at first, so the binding counts as pending until executeBindings zeroes it;
	 * invalidateAll replaces it with 0x1.
	 */
	private long mDirtyFlags = -1;

	public ActivityMarketDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		// Eleven slots: 0 for the root, 1 for the bottom card and 2 to 10 from sViewsWithIds;
		// adding a view means raising this count as well.
		final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
		this.appbar = (AppBarLayout) bindings[2];
		// bottomCard has no id entry in sViewsWithIds, so mapBindings fills slot 1 from its tag,
		// not its id.
		this.bottomCard = (CardView) bindings[1];
		// Clearing the tag once the card is placed leaves the card untagged for later use; the
		// root's tag is cleared the same way below.
		this.bottomCard.setTag(null);
		this.collapsingToolbar = (CollapsingToolbarLayout) bindings[3];
		this.mainContent = (CoordinatorLayout) bindings[0];
		this.mainContent.setTag(null);
		this.marketFeatured = (ViewPager) bindings[5];
		this.marketFeaturedContainer = (RelativeLayout) bindings[4];
		this.marketFeaturedTabs = (TabLayout) bindings[6];
		this.searchResultsContainer = (CardView) bindings[9];
		this.searchResultsView = (RecyclerView) bindings[10];
		this.toolbar = (Toolbar) bindings[7];
		this.tourList = (RecyclerView) bindings[8];
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
		}
		// Requested after the lock is released, so the rebind runs without holding this object's
		// monitor.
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

	/**
	 * Returns true for every id and keeps nothing, as the class declares no variable fields.
	 */
	public boolean setVariable(int variableId, @Nullable Object variable) {
		boolean variableSet = true;
		return variableSet;
	}

	@Override
	protected void executeBindings() {
		// The copied flags are read nowhere else in this method; only the reset to 0 has an
		// effect, ending the pending state.
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
	}

	/**
	 * The empty switch means no observed field is registered here, so false is returned for every
	 * change.
	 */
	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
		}
		return false;
	}

	@NonNull
	public static ActivityMarketDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityMarketDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		// Uses the fully qualified layout id because a bare R in this file would resolve to the
		// imported Play services class.
		return (ActivityMarketDetailBinding) DataBindingUtil.inflate(inflater, com.belvevan.detour.R.layout.activity_market_detail, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static ActivityMarketDetailBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityMarketDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		// Inflates without a parent and unattached, then runs the same tag check as bind.
		return bind(inflater.inflate(com.belvevan.detour.R.layout.activity_market_detail, null, false), bindingComponent);
	}

	@NonNull
	public static ActivityMarketDetailBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityMarketDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// A view from another layout, or one whose tag was cleared by an earlier binding, fails
		// this check and throws.
		if (!"layout/activity_market_detail_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new ActivityMarketDetailBinding(bindingComponent, view);
	}
}
