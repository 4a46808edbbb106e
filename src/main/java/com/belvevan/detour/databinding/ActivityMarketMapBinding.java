/*
 * Wraps the market map screen layout. Its root is a CoordinatorLayout with an app bar and toolbar,
 * a map container, and a bottom card holding a marker title, a tour image and an open-tour button.
 * The static block gives eight views fixed slots by resource id, and the constructor reads them
 * back from the array that mapBindings fills. Each inflate and bind overload ends in that
 * constructor, which marks the binding dirty so one rebind is scheduled. That rebind only clears
 * the flags.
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvevan.detour.R;

public class ActivityMarketMapBinding extends ViewDataBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Resource id to bindings array slot; slots 1 to 8 are used and slot 0 belongs to the root.
	 */
	@Nullable
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
			sViewsWithIds.put(R.id.appbar_layout, 1);
			sViewsWithIds.put(R.id.collapsing_toolbar, 2);
			// This entry alone takes its id from the Play services R class rather than the app's
			// R, so the toolbar is matched by that package's id value.
			sViewsWithIds.put(com.google.android.gms.R.id.toolbar, 3);
			sViewsWithIds.put(R.id.market_details_map_fragment, 4);
			sViewsWithIds.put(R.id.bottom_sheet, 5);
			sViewsWithIds.put(R.id.marker_title, 6);
			sViewsWithIds.put(R.id.tour_image, 7);
			sViewsWithIds.put(R.id.open_tour_button, 8);
	}

	@NonNull
	public final AppBarLayout appbarLayout;
	@NonNull
	public final CardView bottomSheet;
	@NonNull
	public final CollapsingToolbarLayout collapsingToolbar;
	@NonNull
	public final CoordinatorLayout mainContent;
	@NonNull
	public final TextView markerTitle;
	@NonNull
	public final FrameLayout marketDetailsMapFragment;
	@NonNull
	public final Button openTourButton;
	@NonNull
	public final Toolbar toolbar;
	@NonNull
	public final ImageView tourImage;
	/**
	 * -1 marks everything dirty until executeBindings clears it; invalidateAll sets 0x1.
	 */
	private long mDirtyFlags = -1;

	public ActivityMarketMapBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		// Nine slots are the root plus the eight mapped ids; the count has to follow any change to
		// sViewsWithIds.
		final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
		this.appbarLayout = (AppBarLayout) bindings[1];
		this.bottomSheet = (CardView) bindings[5];
		this.collapsingToolbar = (CollapsingToolbarLayout) bindings[2];
		this.mainContent = (CoordinatorLayout) bindings[0];
		// Only the root's tag is cleared, since it was the only view located by tag rather than by
		// id.
		this.mainContent.setTag(null);
		this.markerTitle = (TextView) bindings[6];
		this.marketDetailsMapFragment = (FrameLayout) bindings[4];
		this.openTourButton = (Button) bindings[8];
		this.toolbar = (Toolbar) bindings[3];
		this.tourImage = (ImageView) bindings[7];
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
		}
		// Called outside the synchronized block after the dirty bit is set, so the scheduled pass
		// sees it.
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
	 * True for any id although nothing is kept, since no variable fields exist.
	 */
	public boolean setVariable(int variableId, @Nullable Object variable) {
		boolean variableSet = true;
		return variableSet;
	}

	@Override
	protected void executeBindings() {
		// Copying and zeroing inside one lock means a concurrent invalidateAll either lands before
		// the reset and is cleared, or after it and stays pending.
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
		}
		return false;
	}

	@NonNull
	public static ActivityMarketMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityMarketMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return (ActivityMarketMapBinding) DataBindingUtil.inflate(inflater, R.layout.activity_market_map, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static ActivityMarketMapBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityMarketMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		// Passes a null parent and false, so the view is created detached, and bind then checks
		// its root tag.
		return bind(inflater.inflate(R.layout.activity_market_map, null, false), bindingComponent);
	}

	@NonNull
	public static ActivityMarketMapBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityMarketMapBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// The tag must equal this layout's root tag exactly; a null or different tag throws with
		// the tag shown in the message.
		if (!"layout/activity_market_map_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new ActivityMarketMapBinding(bindingComponent, view);
	}
}
