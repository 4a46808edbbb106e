/*
 * Holds typed references to the views of the tour player's more-actions dialog: a CardView root
 * with a title label and five buttons. Every static inflate and bind route ends in the
 * constructor, which gets a seven-slot array from mapBindings and casts each slot into its field.
 * No variables are bound, so the dirty-flag methods only track whether a requested rebind has been
 * run.
 */
package com.belvevan.detour.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvevan.detour.R;

public class FragmentDialogTourPlayerMoreActionsBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each view id maps to its slot in the array mapBindings returns. Slot 0 belongs to the
        // root, so numbering starts at 1.
        sViewsWithIds.put(R.id.title_label, 1);
        sViewsWithIds.put(R.id.share_button, 2);
        sViewsWithIds.put(R.id.directions_button, 3);
        sViewsWithIds.put(R.id.tips_and_hours_button, 4);
        sViewsWithIds.put(R.id.play_preview_button, 5);
        sViewsWithIds.put(R.id.listen_remotely_button, 6);
    }

    @NonNull
    public final Button directionsButton;
    @NonNull
    public final Button listenRemotelyButton;
    @NonNull
    public final TextView titleLabel;
    @NonNull
    public final Button playPreviewButton;
    @NonNull
    public final Button shareButton;
    @NonNull
    public final Button tipsAndHoursButton;
    @NonNull
    private final CardView rootView;

    public FragmentDialogTourPlayerMoreActionsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The count 7 covers root slot 0 plus slots 1 to 6 registered above. Adding a view means
        // adding a map entry and raising this count.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.directionsButton = (Button) bindings[3];
        this.listenRemotelyButton = (Button) bindings[6];

        this.rootView = (CardView) bindings[0];
        // Clears the layout marker tag that bind() checked, once the root has been mapped into
        // slot 0.
        this.rootView.setTag(null);
        this.playPreviewButton = (Button) bindings[5];
        this.shareButton = (Button) bindings[2];
        this.tipsAndHoursButton = (Button) bindings[4];
        this.titleLabel = (TextView) bindings[1];

        // Stores this binding on the root view, which is how DataBindingUtil.getBinding finds it
        // later.
        setRootTag(root);
        // Replaces the all-ones initial value of mDirtyFlags with 1 and schedules the first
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts as all ones, but the constructor's invalidateAll sets it to 1 before any other method
     * reads it. A value of 0 means nothing is pending.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static FragmentDialogTourPlayerMoreActionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentDialogTourPlayerMoreActionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentDialogTourPlayerMoreActionsBinding>inflate(inflater, R.layout.fragment_dialog_tour_player_more_actions, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentDialogTourPlayerMoreActionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentDialogTourPlayerMoreActionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // A null parent with attachToRoot false returns the bare root view. bind() then checks it
        // for the layout tag.
        return bind(inflater.inflate(R.layout.fragment_dialog_tour_player_more_actions, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentDialogTourPlayerMoreActionsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentDialogTourPlayerMoreActionsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view inflated from another layout fails this check and throws, with the actual tag in
        // the message. So does one with a null tag, since equals(null) is false.
        if (!"layout/fragment_dialog_tour_player_more_actions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDialogTourPlayerMoreActionsBinding(bindingComponent, view);
    }
}
