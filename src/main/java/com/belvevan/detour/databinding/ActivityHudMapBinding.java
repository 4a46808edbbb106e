/*
 * Wraps the heads-up map screen layout: a RelativeLayout root with three FrameLayout containers,
 * exposed as public fields. The static block assigns each container's resource id a fixed slot in
 * the array that mapBindings fills. The constructor then reads the views back from those slots.
 * Every inflate and bind path reaches the constructor through bind or DataBindingUtil.inflate.
 * Rebinding only clears mDirtyFlags under the object's lock, because no views are updated.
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

import com.belvevan.detour.R;

public class ActivityHudMapBinding extends ViewDataBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Maps each view's resource id to its index in the bindings array. Index 0 is reserved for the
	 * root, so the ids take 1 to 3.
	 */
	@Nullable
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
			sViewsWithIds.put(R.id.map_container, 1);
			sViewsWithIds.put(R.id.tour_instructions_fragment_container, 2);
			sViewsWithIds.put(R.id.transport_fragment_container, 3);
	}

	@NonNull
	public final FrameLayout mapContainer;
	/**
	 * The root is kept private and has no public field; callers reach it only through the base
	 * class.
	 */
	@NonNull
	private final RelativeLayout mboundView0;
	@NonNull
	public final FrameLayout tourInstructionsFragmentContainer;
	@NonNull
	public final FrameLayout transportFragmentContainer;
	/**
	 * -1 sets every bit, so the binding reports pending work from construction; invalidateAll
	 * narrows this to 0x1 and executeBindings to 0.
	 */
	private long mDirtyFlags = -1;

	public ActivityHudMapBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		// The size 4 must be one more than the highest index in sViewsWithIds (3); a new view id
		// needs both the map entry and a larger count here.
		final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
		this.mapContainer = (FrameLayout) bindings[1];
		this.mboundView0 = (RelativeLayout) bindings[0];
		// Only the root's tag is cleared; the three containers are found by id, so their tags are
		// left as they are.
		this.mboundView0.setTag(null);
		this.tourInstructionsFragmentContainer = (FrameLayout) bindings[2];
		this.transportFragmentContainer = (FrameLayout) bindings[3];
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
		}
		// Runs after the flag is set, so the scheduled executeBindings finds the dirty bit.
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
	 * Accepts any id and reports true while storing nothing, as there are no variable fields.
	 */
	public boolean setVariable(int variableId, @Nullable Object variable) {
		boolean variableSet = true;
		return variableSet;
	}

	@Override
	protected void executeBindings() {
		// The flags are copied and zeroed together inside the lock, so hasPendingBindings returns
		// false once this method has run.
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
	public static ActivityHudMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityHudMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return (ActivityHudMapBinding) DataBindingUtil.inflate(inflater, R.layout.activity_hud_map, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static ActivityHudMapBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityHudMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		return bind(inflater.inflate(R.layout.activity_hud_map, null, false), bindingComponent);
	}

	@NonNull
	public static ActivityHudMapBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityHudMapBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// Rejects any view whose tag is not this layout's root tag, including a null tag, before
		// the constructor casts its children.
		if (!"layout/activity_hud_map_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new ActivityHudMapBinding(bindingComponent, view);
	}
}
