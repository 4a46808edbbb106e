/*
 * Wraps the video-player activity layout: a frame-layout root, kept private, and a single
 * TextureVideoView exposed as a public field. Either inflate the layout through the static methods
 * or pass an existing view to bind; both check the root tag and run the constructor. The
 * constructor finds the video view via the id table, clears the root's marker tag and registers
 * the binding. The dirty-flag methods only track whether the initial, empty binding pass has run.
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
import com.belvevan.detour.ui.TextureVideoView;

public class ActivityVideoPlayerBinding extends ViewDataBinding {

    /**
     * Null, as nothing is included from another layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Holds a single entry, placing the video view at slot 1 after the root at slot 0.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final TextureVideoView videoView;
    /**
     * A nonzero value marks a pending rebind; it is locked on this.
     */
    private long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.video_view, 1);
    }

    public ActivityVideoPlayerBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // 0 observed local fields, so no listeners are registered.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Array size 2 covers exactly the root and the video view.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, ActivityVideoPlayerBinding.sIncludes, ActivityVideoPlayerBinding.sViewsWithIds);
        this.mboundView0 = (FrameLayout)bindings[0];
        // Drops the marker tag once the root has been identified, so it is not processed again.
        this.mboundView0.setTag((Object)null);
        this.videoView = (TextureVideoView)bindings[1];
        // Ties this binding to the root view for later retrieval.
        this.setRootTag(root);
        // Queues the first binding pass by marking everything dirty.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        // Hands scheduling to the base class; executeBindings later resets the flag.
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        // Unknown and known ids alike return true and change nothing, as the layout has no
        // variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            final long dirtyFlags = this.mDirtyFlags;
            // Locked snapshot and reset, so hasPendingBindings reads false afterwards.
            this.mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static ActivityVideoPlayerBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityVideoPlayerBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
        // The result is cast because DataBindingUtil returns the base type chosen for this layout
        // id.
        return (ActivityVideoPlayerBinding)DataBindingUtil.inflate(inflater, com.belvevan.detour.R.layout.activity_video_player, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityVideoPlayerBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityVideoPlayerBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final DataBindingComponent bindingComponent) {
        // No parent is supplied, so the view is not attached; bind then verifies the tag.
        return bind(inflater.inflate(com.belvevan.detour.R.layout.activity_video_player, (ViewGroup)null, false), bindingComponent);
    }

    @NonNull
    public static ActivityVideoPlayerBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityVideoPlayerBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Throws for a mismatched or missing tag before any field lookup happens.
        if (!"layout/activity_video_player_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityVideoPlayerBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }
}
