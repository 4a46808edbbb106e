/*
 * Wraps the profile screen layout, whose only view is the root FrameLayout exposed as mainContent.
 * The inflate factories produce a view and the bind factories check its tag. Each route then runs
 * the constructor, which maps the root, clears its tag, attaches the binding and calls
 * invalidateAll. Rebinding only zeroes mDirtyFlags under a lock, since the class has no variables
 * and pushes nothing to the view.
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

import com.belvevan.detour.R;

public class ActivityProfileBinding extends ViewDataBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Null as no view is found by id; the root alone fills the array.
	 */
	@Nullable
	private static final SparseIntArray sViewsWithIds = null;
	@NonNull
	public final FrameLayout mainContent;
	/**
	 * Begins at -1 so a pending rebind is reported from the start; invalidateAll sets 0x1 and
	 * executeBindings clears it to 0.
	 */
	private long mDirtyFlags = -1;

	public ActivityProfileBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		// Size 1 gives one slot, index 0, for the root, read just below as mainContent.
		final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
		this.mainContent = (FrameLayout) bindings[0];
		this.mainContent.setTag(null);
		// Stores this binding on the root so it can be retrieved from the view later.
		setRootTag(root);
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
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reports true for every id and stores nothing, as no variable fields exist.
	 */
	public boolean setVariable(int variableId, @Nullable Object variable) {
		boolean variableSet = true;
		return variableSet;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		// Swapping the flags to 0 within the lock ends the pending state reported by
		// hasPendingBindings.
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
	public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return (ActivityProfileBinding) DataBindingUtil.inflate(inflater, R.layout.activity_profile, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		// Creates the view detached with no parent, then hands it to bind for the tag check.
		return bind(inflater.inflate(R.layout.activity_profile, null, false), bindingComponent);
	}

	@NonNull
	public static ActivityProfileBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityProfileBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// Throws unless the root carries exactly "layout/activity_profile_0"; a null tag also
		// fails.
		if (!"layout/activity_profile_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new ActivityProfileBinding(bindingComponent, view);
	}
}
