/*
 * Gives typed access to the views of the account editing screen. A CoordinatorLayout root holds an
 * app bar, a toolbar, a scroll view, four EditText fields and a save button. Every static inflate
 * and bind overload funnels into the constructor, which reads each view out of a nine-slot array
 * built by mapBindings. The layout binds no variables, so executeBindings only resets the flag
 * that invalidateAll sets. hasPendingBindings reports whether that reset has happened yet.
 */
package com.belvevan.detour.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.google.android.gms.R;

public class FragmentEditAccountBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(com.belvevan.detour.R.id.appbar, 1);
        // The toolbar id is read from the imported com.google.android.gms.R class, while every
        // other id here names the app's own R explicitly.
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(com.belvevan.detour.R.id.main_content, 3);
        sViewsWithIds.put(com.belvevan.detour.R.id.first_name_edit_text, 4);
        sViewsWithIds.put(com.belvevan.detour.R.id.last_name_edit_text, 5);
        sViewsWithIds.put(com.belvevan.detour.R.id.email_edit_text, 6);
        sViewsWithIds.put(com.belvevan.detour.R.id.postal_code_edit_text, 7);
        sViewsWithIds.put(com.belvevan.detour.R.id.save_button, 8);
    }

    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    public final EditText emailEditText;
    @NonNull
    public final EditText firstNameEditText;
    @NonNull
    public final EditText lastNameEditText;
    @NonNull
    public final ScrollView mainContent;
    @NonNull
    public final EditText postalCodeEditText;
    @NonNull
    public final Button saveButton;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    private final CoordinatorLayout rootView;

    public FragmentEditAccountBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Nine slots: slot 0 for the root plus the eight ids registered in the static block. A
        // view whose type differs from its cast below throws ClassCastException during
        // construction.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.appbar = (AppBarLayout) bindings[1];
        this.emailEditText = (EditText) bindings[6];
        this.firstNameEditText = (EditText) bindings[4];
        this.lastNameEditText = (EditText) bindings[5];
        this.mainContent = (ScrollView) bindings[3];

        this.rootView = (CoordinatorLayout) bindings[0];
        // The root's tag carried the layout marker that bind() verified. It is cleared once slot 0
        // has been cast.
        this.rootView.setTag(null);
        this.postalCodeEditText = (EditText) bindings[7];
        this.saveButton = (Button) bindings[8];
        this.toolbar = (Toolbar) bindings[2];

        setRootTag(root);
        // Sets the dirty flag to 1 and requests the first rebind. Until executeBindings runs,
        // hasPendingBindings returns true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value means a rebind is pending, and 1 is the only bit this layout uses.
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
        // This layout has no variables, so any id and value are accepted without being stored, and
        // true is returned.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // No bound variables; only the dirty flag is cleared
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Reading and zeroing under one lock means an invalidateAll on another thread lands
            // either before the read or after the reset, never in between.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static FragmentEditAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default DataBindingComponent. The four-argument variant has DataBindingUtil
        // inflate into the given parent and build the binding.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentEditAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentEditAccountBinding>inflate(inflater, com.belvevan.detour.R.layout.fragment_edit_account, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentEditAccountBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentEditAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the root gets no LayoutParams from one. The result is then
        // checked by bind().
        return bind(inflater.inflate(com.belvevan.detour.R.layout.fragment_edit_account, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentEditAccountBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentEditAccountBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose tag is missing or names another layout throws here instead of being cast.
        if (!"layout/fragment_edit_account_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentEditAccountBinding(bindingComponent, view);
    }
}
