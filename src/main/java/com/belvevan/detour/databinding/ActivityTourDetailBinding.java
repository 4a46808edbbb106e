/*
 * Builds a holder for the tour detail layout, which exposes headers, labels, web views, a video
 * view with its progress indicator, buttons and the toolbar. Every inflate and bind path ends in
 * the constructor. The constructor fills a 30-slot array with mapBindings, then casts each slot
 * into a field, including several custom view classes. Slot 0 is the root, slots 2 to 29 come from
 * the id table, and slot 1 is the one view without an id entry. No values are bound, so
 * mDirtyFlags only signals whether a rebind is still pending.
 */
package com.belvevan.detour.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.belvevan.detour.activities.ExpandableWebView;
import com.belvevan.detour.ui.TextureVideoView;

import io.intercom.android.sdk.fcm.R;

public class ActivityTourDetailBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 2 through 29. The table has no entry for slot 1.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final LinearLayout buttonsContainer;
    @NonNull
    public final LinearLayout contentContainer;
    private long mDirtyFlags;
    @NonNull
    public final CoordinatorLayout coordinatorLayout;
    @NonNull
    public final ExpandableWebView creditsView;
    @NonNull
    public final WebView descriptionView;
    @NonNull
    public final TextView distanceAwayLabel;
    @NonNull
    public final TextView durationLabel;
    @NonNull
    public final ImageView fullSizeImageView;
    @NonNull
    public final ImageView headerImageView;
    @NonNull
    public final LinearLayout locationContainer;
    @NonNull
    public final FrameLayout mapContainer;
    @NonNull
    public final TextView marketNameLabel;
    /**
     * Kept private and not exposed; it is held so that its tag can be cleared in the constructor.
     */
    @NonNull
    private final FrameLayout mboundView1;
    @NonNull
    public final AppCompatButton primaryButton;
    @NonNull
    public final ImageView publisherImageView;
    @NonNull
    public final AppCompatButton secondaryButton;
    @NonNull
    public final ImageButton shareIcon;
    @NonNull
    public final LinearLayout sharePreviewActions;
    @NonNull
    public final ExpandableWebView tipsView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView toolbarTitle;
    @NonNull
    public final CardView tourDetailsCardView;
    @NonNull
    public final ImageView tourDetailsDragHandle;
    @NonNull
    public final ConstraintLayout tourHeaderContainer;
    @NonNull
    public final TextView tourNameLabel;
    @NonNull
    public final ImageView transportControl;
    @NonNull
    public final TextureVideoView videoContainer;
    @NonNull
    public final FrameLayout videoProgressBackground;
    @NonNull
    public final CircleProgressView videoProgressView;

    static {
        // No layouts are included, so mapBindings gets no included-layout info.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296568, 2);
        sViewsWithIds.put(2131297048, 3);
        sViewsWithIds.put(2131296596, 4);
        sViewsWithIds.put(2131297080, 5);
        sViewsWithIds.put(2131296878, 6);
        sViewsWithIds.put(2131297041, 7);
        sViewsWithIds.put(2131296448, 8);
        sViewsWithIds.put(2131297042, 9);
        sViewsWithIds.put(2131296781, 10);
        sViewsWithIds.put(2131297053, 11);
        sViewsWithIds.put(2131296771, 12);
        sViewsWithIds.put(2131296474, 13);
        sViewsWithIds.put(2131296512, 14);
        sViewsWithIds.put(2131296755, 15);
        sViewsWithIds.put(2131296491, 16);
        sViewsWithIds.put(2131297018, 17);
        sViewsWithIds.put(2131296464, 18);
        sViewsWithIds.put(2131296370, 19);
        sViewsWithIds.put(2131296943, 20);
        sViewsWithIds.put(2131296863, 21);
        // Like the entries around it, this gives a slot index. For example, the app bar layout id
        // maps to slot 22, and slot 22 is cast to the appBarLayout field below.
        sViewsWithIds.put(R.id.app_bar_layout, 22);
        sViewsWithIds.put(com.google.android.gms.R.id.toolbar, 23);
        sViewsWithIds.put(io.intercom.android.sdk.R.id.toolbar_title, 24);
        sViewsWithIds.put(com.belvevan.detour.R.id.share_preview_actions, 25);
        sViewsWithIds.put(2131296953, 26);
        sViewsWithIds.put(2131297081, 27);
        sViewsWithIds.put(2131297082, 28);
        sViewsWithIds.put(2131297066, 29);
    }

    public ActivityTourDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // The size must be 30: slot 0 for the root, slot 1 for the untabled view and slots 2 to 29
        // for the ids.
        Object[] bindings = mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds);
        this.appBarLayout = (AppBarLayout) bindings[22];
        this.buttonsContainer = (LinearLayout) bindings[19];
        this.contentContainer = (LinearLayout) bindings[8];
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        // Removes the layout marker checked by bind, so a second bind on this root throws.
        this.coordinatorLayout.setTag(null);
        this.creditsView = (ExpandableWebView) bindings[18];
        this.descriptionView = (WebView) bindings[13];
        this.distanceAwayLabel = (TextView) bindings[16];
        this.durationLabel = (TextView) bindings[14];
        this.fullSizeImageView = (ImageView) bindings[2];
        this.headerImageView = (ImageView) bindings[4];
        this.locationContainer = (LinearLayout) bindings[15];
        this.mapContainer = (FrameLayout) bindings[12];
        this.marketNameLabel = (TextView) bindings[10];
        // Slot 1 is not in the id table; mapBindings finds the view stored there without it.
        this.mboundView1 = (FrameLayout) bindings[1];
        // Clears that view's tag after mapping, the same way the root's tag is cleared.
        this.mboundView1.setTag(null);
        this.primaryButton = (AppCompatButton) bindings[21];
        this.publisherImageView = (ImageView) bindings[6];
        this.secondaryButton = (AppCompatButton) bindings[20];
        this.shareIcon = (ImageButton) bindings[26];
        this.sharePreviewActions = (LinearLayout) bindings[25];
        // Custom view classes such as ExpandableWebView, TextureVideoView and CircleProgressView
        // are cast here. If the layout declared a different class in one of their slots, the
        // constructor would throw ClassCastException.
        this.tipsView = (ExpandableWebView) bindings[17];
        this.toolbar = (Toolbar) bindings[23];
        this.toolbarTitle = (TextView) bindings[24];
        this.tourDetailsCardView = (CardView) bindings[7];
        this.tourDetailsDragHandle = (ImageView) bindings[9];
        this.tourHeaderContainer = (ConstraintLayout) bindings[3];
        this.tourNameLabel = (TextView) bindings[11];
        this.transportControl = (ImageView) bindings[29];
        this.videoContainer = (TextureVideoView) bindings[5];
        this.videoProgressBackground = (FrameLayout) bindings[27];
        this.videoProgressView = (CircleProgressView) bindings[28];
        setRootTag(root);
        // Leaves the binding with a rebind pending once all thirty slots have been assigned.
        invalidateAll();
    }

    /**
     * Writes 1 under the lock and then requests a rebind from the library.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Any nonzero flag counts as pending. That includes -1, set at the start of the constructor,
     * and 1, set by invalidateAll.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * No variables are declared, so every id is reported as set and the value is ignored.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Has no cases, so any field change is reported as irrelevant and triggers no rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    /**
     * Only clears the flag, since none of the thirty views has a bound property.
     */
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityTourDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil with the given parent, which also decides whether the tree
        // is attached.
        return (ActivityTourDetailBinding) DataBindingUtil.inflate(inflater, com.belvevan.detour.R.layout.activity_tour_detail, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityTourDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and relies on bind to check that the root came from this
        // layout.
        return bind(inflater.inflate(com.belvevan.detour.R.layout.activity_tour_detail, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityTourDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTourDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only the marker tag of the tour detail layout. Any other tag, or the null left
        // by an earlier bind, throws a RuntimeException whose message includes that tag.
        if ("layout/activity_tour_detail_0".equals(view.getTag())) {
            return new ActivityTourDetailBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
