/*
 * Wraps the account screen layout, whose only view is its root FrameLayout, and exposes that root
 * as mainContent. Every inflate and bind factory ends in the constructor. The constructor maps the
 * view tree, clears the root's tag, records the binding on the root and schedules a rebind. A
 * rebind only resets mDirtyFlags under the object's lock, since the class holds no variables and
 * sets nothing on its view.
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

public class ActivityAccountBinding extends ViewDataBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Null because no view is looked up by resource id; the single slot of the bindings array is
	 * filled by the root itself.
	 */
	@Nullable
	private static final SparseIntArray sViewsWithIds = null;
	@NonNull
	public final FrameLayout mainContent;
	/**
	 * Starts at -1 (every bit set), so hasPendingBindings is already true before the constructor's
	 * invalidateAll narrows it to 0x1; executeBindings sets it back to 0.
	 */
	private long mDirtyFlags = -1;

	public ActivityAccountBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		// The count 1 sizes the result array: index 0 holds the root view, which is why
		// mainContent reads bindings[0].
		final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
		this.mainContent = (FrameLayout) bindings[0];
		// Clears the "layout/activity_account_0" tag that bind checked, now that mapBindings has
		// placed the root in the array.
		this.mainContent.setTag(null);
		setRootTag(root);
		// Runs last so the rebind it requests sees every field already assigned.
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
	 * Returns true for any id without storing anything, as the class has no variable fields.
	 */
	public boolean setVariable(int variableId, @Nullable Object variable) {
		boolean variableSet = true;
		return variableSet;
	}

	@Override
	protected void executeBindings() {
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
	public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return (ActivityAccountBinding) DataBindingUtil.inflate(inflater, R.layout.activity_account, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		return bind(inflater.inflate(R.layout.activity_account, null, false), bindingComponent);
	}

	@NonNull
	public static ActivityAccountBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ActivityAccountBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// A null tag or a tag from another layout makes equals false, so such a view raises the
		// exception with its actual tag in the message.
		if (!"layout/activity_account_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new ActivityAccountBinding(bindingComponent, view);
	}
}
