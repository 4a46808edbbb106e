/*
 * Turns Android data-binding layout ids and view tags into the generated binding classes imported
 * above, and maps a numeric binding id to its name. getDataBinder takes a layout id and an
 * inflated root view, requires the view's tag to be exactly "layout/<layout name>_0" for that
 * layout, and builds the matching binding from the component and view; an unknown id gives null.
 * getLayoutId works the other way, turning such a tag string back into its layout id, with 0 for a
 * null or unknown tag. Every layout that getDataBinder accepts is listed in getLayoutId under the
 * same tag text, so the two methods agree layout by layout. convertBrIdToString reads a lazily
 * filled static table whose only entry is id 0, and the mapper has no instance state, so its
 * methods can be called in any order.
 */
package android.databinding;

import android.util.SparseArray;
import android.view.View;

import com.belvevan.detour.R;
import com.belvevan.detour.databinding.ActivityAccountBinding;
import com.belvevan.detour.databinding.ActivityHudMapBinding;
import com.belvevan.detour.databinding.ActivityMainBinding;
import com.belvevan.detour.databinding.ActivityMarketDetailBinding;
import com.belvevan.detour.databinding.ActivityMarketMapBinding;
import com.belvevan.detour.databinding.ActivityProfileBinding;
import com.belvevan.detour.databinding.ActivityScenePlayerBinding;
import com.belvevan.detour.databinding.ActivityTourCategoryBinding;
import com.belvevan.detour.databinding.ActivityTourCollectionDetailBinding;
import com.belvevan.detour.databinding.ActivityTourDetailBinding;
import com.belvevan.detour.databinding.ActivityTourDownloadBinding;
import com.belvevan.detour.databinding.ActivityTourListingBinding;
import com.belvevan.detour.databinding.ActivityTourPlayerBinding;
import com.belvevan.detour.databinding.ActivityVideoPlayerBinding;
import com.belvevan.detour.databinding.CellDownloadProgressBinding;
import com.belvevan.detour.databinding.CellDownloadedEmptyListBinding;
import com.belvevan.detour.databinding.CellDownloadedRemoveAllBinding;
import com.belvevan.detour.databinding.CellDownloadedSummaryBinding;
import com.belvevan.detour.databinding.CellDownloadedTourBinding;
import com.belvevan.detour.databinding.CellEmptyNearbyListingsBinding;
import com.belvevan.detour.databinding.CellLibraryEmptyBinding;
import com.belvevan.detour.databinding.CellLibraryHeaderBinding;
import com.belvevan.detour.databinding.CellLibraryTourBinding;
import com.belvevan.detour.databinding.CellListingHeaderBinding;
import com.belvevan.detour.databinding.CellListingPlaylistItemBinding;
import com.belvevan.detour.databinding.CellMarketCollectionBinding;
import com.belvevan.detour.databinding.CellMarketHeaderBinding;
import com.belvevan.detour.databinding.CellMarketLoadingBinding;
import com.belvevan.detour.databinding.CellMarketSearchMarketResultBinding;
import com.belvevan.detour.databinding.CellMarketSearchTourResultBinding;
import com.belvevan.detour.databinding.CellMarketTourBinding;
import com.belvevan.detour.databinding.CellNearbyListingBinding;
import com.belvevan.detour.databinding.CellNearbyListingsContainerBinding;
import com.belvevan.detour.databinding.CellSpacerBinding;
import com.belvevan.detour.databinding.CellTourActionItemBinding;
import com.belvevan.detour.databinding.CellTourBuildAndRevisionBinding;
import com.belvevan.detour.databinding.CellTourCategoryBinding;
import com.belvevan.detour.databinding.CellTourChapterBinding;
import com.belvevan.detour.databinding.CellTourCollectionHeaderBinding;
import com.belvevan.detour.databinding.CellTourListingBinding;
import com.belvevan.detour.databinding.CellTourStartInformationBinding;
import com.belvevan.detour.databinding.CellTourSyncBinding;
import com.belvevan.detour.databinding.CellVendorIconBinding;
import com.belvevan.detour.databinding.FragmentAccountSettingsAboutBinding;
import com.belvevan.detour.databinding.FragmentAccountSettingsRootBinding;
import com.belvevan.detour.databinding.FragmentAcknowledgementsBinding;
import com.belvevan.detour.databinding.FragmentChangePasswordBinding;
import com.belvevan.detour.databinding.FragmentDialogTourPlayerMoreActionsBinding;
import com.belvevan.detour.databinding.FragmentEditAccountBinding;
import com.belvevan.detour.databinding.FragmentExploreMultiSceneBinding;
import com.belvevan.detour.databinding.FragmentExploreSingleSceneBinding;
import com.belvevan.detour.databinding.FragmentFeaturedListingBinding;
import com.belvevan.detour.databinding.FragmentFeaturedListingTourHeaderBinding;
import com.belvevan.detour.databinding.FragmentLibraryBinding;
import com.belvevan.detour.databinding.FragmentLibraryContentsBinding;
import com.belvevan.detour.databinding.FragmentMarketFeatureBinding;
import com.belvevan.detour.databinding.FragmentMiniTransportBinding;
import com.belvevan.detour.databinding.FragmentModalWebViewBinding;
import com.belvevan.detour.databinding.FragmentNearbyListingsBinding;
import com.belvevan.detour.databinding.FragmentProfileBinding;
import com.belvevan.detour.databinding.FragmentProgressBinding;
import com.belvevan.detour.databinding.FragmentSegmentTimeIndicatorBinding;
import com.belvevan.detour.databinding.FragmentSignUpLogInBinding;
import com.belvevan.detour.databinding.FragmentTourCreditsBinding;
import com.belvevan.detour.databinding.FragmentWelcomeBinding;
import com.belvevan.detour.databinding.HudFragmentBinding;
import com.belvevan.detour.databinding.LayoutExploreHeaderBinding;
import com.belvevan.detour.databinding.NavHeaderBinding;

/**
 * Each DataBinderMapper hook is written as fixed code: the layout lists live in switch labels and
 * string literals, not in collections. Adding a layout therefore means adding a case to
 * getDataBinder and a case to getLayoutId by hand, with identical tag text in both.
 */
class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Empty because the mapper has no fields; instances are interchangeable and keep nothing between
   * calls.
   */
  public DataBinderMapperImpl() {
  }

  /**
   * Resolves one inflated root in two steps. It first finds the case whose label equals layoutId,
   * then requires the view's tag to equal that layout's tag string before constructing the
   * binding. The nine switches run in sequence, and a matching case either returns or throws, so a
   * later switch is reached only when every earlier one missed. An id that no switch names reaches
   * the final return null, so an unlisted layout yields null while a listed layout with a bad tag
   * throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // First group: activity_main, activity_market_detail, activity_market_map and
    // activity_profile. Example: R.layout.activity_main with a root tagged
    // "layout/activity_main_0" passes both checks and returns a new ActivityMainBinding; the same
    // id with any other tag throws before any binding is created.
    switch(layoutId) {
        case R.layout.activity_main:
          {
            // The tag is read from the view argument itself, so a null view throws
            // NullPointerException here, before either tag check runs.
            Object tag = view.getTag();
            // A missing tag gets its own plain RuntimeException. Without this branch the equals
            // call below would still reject null, but it would throw IllegalArgumentException
            // ending in "Received: null" instead.
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            // Because the literal is on the left, this is an exact String equality on whatever
            // object the tag holds. A tag that is not a String, or a String differing in any
            // character such as "layout/activity_main_1", fails, and the tag's string form is
            // appended to the message.
            if (!"layout/activity_main_0".equals(tag)) {
              // IllegalArgumentException extends RuntimeException, so a caller catching
              // RuntimeException sees a missing tag and a wrong tag alike; only the message tells
              // them apart, and only this one names the layout.
              throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
            }
            // Both arguments are passed straight through. The binding constructor receives a view
            // that is already confirmed to carry this layout's tag.
            return new ActivityMainBinding(bindingComponent, view);
          }
        // Example: R.layout.activity_market_detail with a view tagged "layout/activity_main_0"
        // passes the null check but fails the equality. It throws an IllegalArgumentException that
        // names activity_market_detail and ends with "Received: layout/activity_main_0". The id
        // decides which tag is demanded; the tag never picks the layout.
        case R.layout.activity_market_detail:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/activity_market_detail_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for activity_market_detail is invalid. Received: " + tag);
            }
            return new ActivityMarketDetailBinding(bindingComponent, view);
          }
        // The layout name appears in four places in each case: the label, the tag literal, the
        // error text and the binding class. Renaming activity_market_map means changing all four
        // plus its getLayoutId entry, or this case and getLayoutId will disagree about the tag.
        case R.layout.activity_market_map:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/activity_market_map_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for activity_market_map is invalid. Received: " + tag);
            }
            return new ActivityMarketMapBinding(bindingComponent, view);
          }
        // Last case of the first group. An id such as R.layout.activity_scene_player matches none
        // of these four labels and goes on to the second switch.
        case R.layout.activity_profile:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/activity_profile_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for activity_profile is invalid. Received: " + tag);
            }
            return new ActivityProfileBinding(bindingComponent, view);
          }
    }
    // Second group: the activity layouts from activity_scene_player to activity_video_player.
    // activity_account and activity_hud_map are not here; they sit in the ninth switch, so a
    // search for an activity case has to cover both places.
    switch(layoutId) {
        case R.layout.activity_scene_player:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/activity_scene_player_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for activity_scene_player is invalid. Received: " + tag);
            }
            return new ActivityScenePlayerBinding(bindingComponent, view);
          }
        // Example: R.layout.activity_tour_category passes through the first switch untouched,
        // matches here, and with the tag "layout/activity_tour_category_0" returns an
        // ActivityTourCategoryBinding without ever reaching the cell or fragment groups.
        case R.layout.activity_tour_category:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/activity_tour_category_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for activity_tour_category is invalid. Received: " + tag);
            }
            return new ActivityTourCategoryBinding(bindingComponent, view);
          }
        case R.layout.activity_tour_collection_detail:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            // "layout/activity_tour_collection_detail_0" is also the key that getLayoutId maps
            // back to R.layout.activity_tour_collection_detail, so a tag read from such a view
            // round-trips to this case.
            if (!"layout/activity_tour_collection_detail_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for activity_tour_collection_detail is invalid. Received: " + tag);
            }
            return new ActivityTourCollectionDetailBinding(bindingComponent, view);
          }
        case R.layout.activity_tour_detail:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/activity_tour_detail_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for activity_tour_detail is invalid. Received: " + tag);
            }
            return new ActivityTourDetailBinding(bindingComponent, view);
          }
        case R.layout.activity_tour_download:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/activity_tour_download_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for activity_tour_download is invalid. Received: " + tag);
            }
            return new ActivityTourDownloadBinding(bindingComponent, view);
          }
        case R.layout.activity_tour_listing:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/activity_tour_listing_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for activity_tour_listing is invalid. Received: " + tag);
            }
            return new ActivityTourListingBinding(bindingComponent, view);
          }
        case R.layout.activity_tour_player:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/activity_tour_player_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for activity_tour_player is invalid. Received: " + tag);
            }
            return new ActivityTourPlayerBinding(bindingComponent, view);
          }
        // Ends the second group. A miss on every label here continues to the third switch, which
        // holds only cell layouts.
        case R.layout.activity_video_player:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/activity_video_player_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for activity_video_player is invalid. Received: " + tag);
            }
            return new ActivityVideoPlayerBinding(bindingComponent, view);
          }
    }
    // Third and largest group: the cell_* layouts from cell_download_progress to cell_vendor_icon,
    // in alphabetical order by resource name. The order inside one switch does not change the
    // result, because Java rejects a repeated label within a single switch. That check does not
    // span separate switches, so a layout listed in two groups would be resolved by the earlier
    // one.
    switch(layoutId) {
        // Example: R.layout.cell_download_progress misses both activity groups and matches here;
        // with the tag "layout/cell_download_progress_0" it yields a CellDownloadProgressBinding.
        case R.layout.cell_download_progress:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_download_progress_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_download_progress is invalid. Received: " + tag);
            }
            return new CellDownloadProgressBinding(bindingComponent, view);
          }
        case R.layout.cell_downloaded_empty_list:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_downloaded_empty_list_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_downloaded_empty_list is invalid. Received: " + tag);
            }
            return new CellDownloadedEmptyListBinding(bindingComponent, view);
          }
        case R.layout.cell_downloaded_remove_all:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_downloaded_remove_all_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_downloaded_remove_all is invalid. Received: " + tag);
            }
            return new CellDownloadedRemoveAllBinding(bindingComponent, view);
          }
        case R.layout.cell_downloaded_summary:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_downloaded_summary_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_downloaded_summary is invalid. Received: " + tag);
            }
            return new CellDownloadedSummaryBinding(bindingComponent, view);
          }
        case R.layout.cell_downloaded_tour:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_downloaded_tour_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_downloaded_tour is invalid. Received: " + tag);
            }
            return new CellDownloadedTourBinding(bindingComponent, view);
          }
        case R.layout.cell_empty_nearby_listings:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            // The demanded tag is "layout/cell_empty_nearby_listings_0"; a view carrying the tag
            // of the similarly named cell_nearby_listing layout fails this equality and throws.
            if (!"layout/cell_empty_nearby_listings_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_empty_nearby_listings is invalid. Received: " + tag);
            }
            return new CellEmptyNearbyListingsBinding(bindingComponent, view);
          }
        case R.layout.cell_library_empty:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_library_empty_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_library_empty is invalid. Received: " + tag);
            }
            return new CellLibraryEmptyBinding(bindingComponent, view);
          }
        case R.layout.cell_library_header:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_library_header_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_library_header is invalid. Received: " + tag);
            }
            return new CellLibraryHeaderBinding(bindingComponent, view);
          }
        case R.layout.cell_library_tour:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_library_tour_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_library_tour is invalid. Received: " + tag);
            }
            return new CellLibraryTourBinding(bindingComponent, view);
          }
        case R.layout.cell_listing_header:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_listing_header_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_listing_header is invalid. Received: " + tag);
            }
            return new CellListingHeaderBinding(bindingComponent, view);
          }
        case R.layout.cell_listing_playlist_item:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_listing_playlist_item_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_listing_playlist_item is invalid. Received: " + tag);
            }
            return new CellListingPlaylistItemBinding(bindingComponent, view);
          }
        case R.layout.cell_market_collection:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_market_collection_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_market_collection is invalid. Received: " + tag);
            }
            return new CellMarketCollectionBinding(bindingComponent, view);
          }
        case R.layout.cell_market_header:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_market_header_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_market_header is invalid. Received: " + tag);
            }
            return new CellMarketHeaderBinding(bindingComponent, view);
          }
        case R.layout.cell_market_loading:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_market_loading_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_market_loading is invalid. Received: " + tag);
            }
            return new CellMarketLoadingBinding(bindingComponent, view);
          }
        // cell_market_search_market_result and the case that follows differ only in their middle
        // word, and each demands its own tag. A view tagged for one throws
        // IllegalArgumentException when passed under the other's id.
        case R.layout.cell_market_search_market_result:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_market_search_market_result_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_market_search_market_result is invalid. Received: " + tag);
            }
            return new CellMarketSearchMarketResultBinding(bindingComponent, view);
          }
        case R.layout.cell_market_search_tour_result:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_market_search_tour_result_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_market_search_tour_result is invalid. Received: " + tag);
            }
            return new CellMarketSearchTourResultBinding(bindingComponent, view);
          }
        case R.layout.cell_market_tour:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_market_tour_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_market_tour is invalid. Received: " + tag);
            }
            return new CellMarketTourBinding(bindingComponent, view);
          }
        case R.layout.cell_nearby_listing:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_nearby_listing_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_nearby_listing is invalid. Received: " + tag);
            }
            return new CellNearbyListingBinding(bindingComponent, view);
          }
        // cell_nearby_listing and cell_nearby_listings_container are separate layouts with
        // separate tags. "layout/cell_nearby_listing_0" is rejected here, because equals compares
        // whole strings, not prefixes.
        case R.layout.cell_nearby_listings_container:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_nearby_listings_container_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_nearby_listings_container is invalid. Received: " + tag);
            }
            return new CellNearbyListingsContainerBinding(bindingComponent, view);
          }
        case R.layout.cell_spacer:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_spacer_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_spacer is invalid. Received: " + tag);
            }
            return new CellSpacerBinding(bindingComponent, view);
          }
        case R.layout.cell_tour_action_item:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_tour_action_item_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_tour_action_item is invalid. Received: " + tag);
            }
            return new CellTourActionItemBinding(bindingComponent, view);
          }
        case R.layout.cell_tour_build_and_revision:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_tour_build_and_revision_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_tour_build_and_revision is invalid. Received: " + tag);
            }
            return new CellTourBuildAndRevisionBinding(bindingComponent, view);
          }
        case R.layout.cell_tour_category:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_tour_category_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_tour_category is invalid. Received: " + tag);
            }
            return new CellTourCategoryBinding(bindingComponent, view);
          }
        case R.layout.cell_tour_chapter:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_tour_chapter_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_tour_chapter is invalid. Received: " + tag);
            }
            return new CellTourChapterBinding(bindingComponent, view);
          }
        case R.layout.cell_tour_collection_header:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_tour_collection_header_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_tour_collection_header is invalid. Received: " + tag);
            }
            return new CellTourCollectionHeaderBinding(bindingComponent, view);
          }
        case R.layout.cell_tour_listing:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_tour_listing_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_tour_listing is invalid. Received: " + tag);
            }
            return new CellTourListingBinding(bindingComponent, view);
          }
        case R.layout.cell_tour_start_information:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_tour_start_information_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_tour_start_information is invalid. Received: " + tag);
            }
            return new CellTourStartInformationBinding(bindingComponent, view);
          }
        case R.layout.cell_tour_sync:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_tour_sync_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_tour_sync is invalid. Received: " + tag);
            }
            return new CellTourSyncBinding(bindingComponent, view);
          }
        // Last cell case. An id that misses here moves on to the fourth switch, where the fragment
        // layouts begin.
        case R.layout.cell_vendor_icon:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/cell_vendor_icon_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for cell_vendor_icon is invalid. Received: " + tag);
            }
            return new CellVendorIconBinding(bindingComponent, view);
          }
    }
    // Fourth group: fragment_account_settings_about, fragment_account_settings_root,
    // fragment_acknowledgements and fragment_change_password. Together with the fifth to eighth
    // switches, it covers the fragment layouts in alphabetical order; fragment_welcome is the
    // exception and sits in the ninth switch.
    switch(layoutId) {
        case R.layout.fragment_account_settings_about:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_account_settings_about_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_account_settings_about is invalid. Received: " + tag);
            }
            return new FragmentAccountSettingsAboutBinding(bindingComponent, view);
          }
        // The two account settings layouts share a long prefix but not a tag. A view tagged
        // "layout/fragment_account_settings_about_0" passed with this id throws, naming
        // fragment_account_settings_root in the message.
        case R.layout.fragment_account_settings_root:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_account_settings_root_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_account_settings_root is invalid. Received: " + tag);
            }
            return new FragmentAccountSettingsRootBinding(bindingComponent, view);
          }
        case R.layout.fragment_acknowledgements:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_acknowledgements_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_acknowledgements is invalid. Received: " + tag);
            }
            return new FragmentAcknowledgementsBinding(bindingComponent, view);
          }
        case R.layout.fragment_change_password:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_change_password_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_change_password is invalid. Received: " + tag);
            }
            return new FragmentChangePasswordBinding(bindingComponent, view);
          }
    }
    // Fifth group: fragment_dialog_tour_player_more_actions through
    // fragment_featured_listing_tour_header. It is reached only after the four earlier switches
    // have all missed.
    switch(layoutId) {
        case R.layout.fragment_dialog_tour_player_more_actions:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_dialog_tour_player_more_actions_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_dialog_tour_player_more_actions is invalid. Received: " + tag);
            }
            return new FragmentDialogTourPlayerMoreActionsBinding(bindingComponent, view);
          }
        // fragment_edit_account is the first entry in getLayoutId's switch, but its place there
        // has no bearing on where it is dispatched here; the two methods list their layouts in
        // different orders.
        case R.layout.fragment_edit_account:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_edit_account_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_edit_account is invalid. Received: " + tag);
            }
            return new FragmentEditAccountBinding(bindingComponent, view);
          }
        case R.layout.fragment_explore_multi_scene:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_explore_multi_scene_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_explore_multi_scene is invalid. Received: " + tag);
            }
            return new FragmentExploreMultiSceneBinding(bindingComponent, view);
          }
        case R.layout.fragment_explore_single_scene:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_explore_single_scene_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_explore_single_scene is invalid. Received: " + tag);
            }
            return new FragmentExploreSingleSceneBinding(bindingComponent, view);
          }
        case R.layout.fragment_featured_listing:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_featured_listing_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_featured_listing is invalid. Received: " + tag);
            }
            return new FragmentFeaturedListingBinding(bindingComponent, view);
          }
        // fragment_featured_listing and fragment_featured_listing_tour_header each have their own
        // case and binding. The longer tag is required here, so
        // "layout/fragment_featured_listing_0" throws under this id.
        case R.layout.fragment_featured_listing_tour_header:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_featured_listing_tour_header_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_featured_listing_tour_header is invalid. Received: " + tag);
            }
            return new FragmentFeaturedListingTourHeaderBinding(bindingComponent, view);
          }
    }
    // Sixth group, with only fragment_library and fragment_library_contents.
    switch(layoutId) {
        case R.layout.fragment_library:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_library_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_library is invalid. Received: " + tag);
            }
            return new FragmentLibraryBinding(bindingComponent, view);
          }
        // The shorter "layout/fragment_library_0" is a valid tag for the case above, but it throws
        // when passed with this id, since only "layout/fragment_library_contents_0" passes.
        case R.layout.fragment_library_contents:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_library_contents_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_library_contents is invalid. Received: " + tag);
            }
            return new FragmentLibraryContentsBinding(bindingComponent, view);
          }
    }
    // Seventh group: fragment_market_feature, fragment_mini_transport, fragment_modal_web_view,
    // fragment_nearby_listings, fragment_profile and fragment_progress.
    switch(layoutId) {
        case R.layout.fragment_market_feature:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_market_feature_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_market_feature is invalid. Received: " + tag);
            }
            return new FragmentMarketFeatureBinding(bindingComponent, view);
          }
        case R.layout.fragment_mini_transport:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_mini_transport_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_mini_transport is invalid. Received: " + tag);
            }
            return new FragmentMiniTransportBinding(bindingComponent, view);
          }
        case R.layout.fragment_modal_web_view:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_modal_web_view_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_modal_web_view is invalid. Received: " + tag);
            }
            return new FragmentModalWebViewBinding(bindingComponent, view);
          }
        case R.layout.fragment_nearby_listings:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_nearby_listings_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_nearby_listings is invalid. Received: " + tag);
            }
            return new FragmentNearbyListingsBinding(bindingComponent, view);
          }
        // Two profile bindings exist. This case builds FragmentProfileBinding from
        // "layout/fragment_profile_0", while the first switch builds ActivityProfileBinding from
        // "layout/activity_profile_0". The layout id, not the tag, chooses between them.
        case R.layout.fragment_profile:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_profile_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_profile is invalid. Received: " + tag);
            }
            return new FragmentProfileBinding(bindingComponent, view);
          }
        case R.layout.fragment_progress:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_progress_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_progress is invalid. Received: " + tag);
            }
            return new FragmentProgressBinding(bindingComponent, view);
          }
    }
    // Eighth group: fragment_segment_time_indicator, fragment_sign_up_log_in and
    // fragment_tour_credits.
    switch(layoutId) {
        case R.layout.fragment_segment_time_indicator:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_segment_time_indicator_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_segment_time_indicator is invalid. Received: " + tag);
            }
            return new FragmentSegmentTimeIndicatorBinding(bindingComponent, view);
          }
        case R.layout.fragment_sign_up_log_in:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_sign_up_log_in_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_sign_up_log_in is invalid. Received: " + tag);
            }
            return new FragmentSignUpLogInBinding(bindingComponent, view);
          }
        case R.layout.fragment_tour_credits:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_tour_credits_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_tour_credits is invalid. Received: " + tag);
            }
            return new FragmentTourCreditsBinding(bindingComponent, view);
          }
    }
    // Ninth and last group, outside the alphabetical runs above: activity_account,
    // activity_hud_map, fragment_welcome, hud_fragment, layout_explore_header and nav_header.
    // These ids are reached only after all eight earlier switches miss.
    switch(layoutId) {
        case R.layout.activity_account:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/activity_account_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for activity_account is invalid. Received: " + tag);
            }
            return new ActivityAccountBinding(bindingComponent, view);
          }
        case R.layout.activity_hud_map:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/activity_hud_map_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for activity_hud_map is invalid. Received: " + tag);
            }
            return new ActivityHudMapBinding(bindingComponent, view);
          }
        case R.layout.fragment_welcome:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/fragment_welcome_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_welcome is invalid. Received: " + tag);
            }
            return new FragmentWelcomeBinding(bindingComponent, view);
          }
        // hud_fragment and activity_hud_map are separate cases with separate tags, returning
        // HudFragmentBinding and ActivityHudMapBinding respectively.
        case R.layout.hud_fragment:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/hud_fragment_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for hud_fragment is invalid. Received: " + tag);
            }
            return new HudFragmentBinding(bindingComponent, view);
          }
        case R.layout.layout_explore_header:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/layout_explore_header_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for layout_explore_header is invalid. Received: " + tag);
            }
            return new LayoutExploreHeaderBinding(bindingComponent, view);
          }
        // Final case in the dispatch. An id that does not match here has missed every label in
        // every group.
        case R.layout.nav_header:
          {
            Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if (!"layout/nav_header_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for nav_header is invalid. Received: " + tag);
            }
            return new NavHeaderBinding(bindingComponent, view);
          }
    }
    // Any id not named above lands here, and the caller gets null rather than an exception. Null
    // therefore means "layout not handled by this mapper", whereas a handled layout with a wrong
    // or missing tag always throws.
    return null;
  }

  /**
   * The multi-root overload has no cases. It returns null for every layout id and every views
   * argument, including an empty or null array, and never reads the array.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    return null;
  }

  /**
   * Inverse of the tag checks in getDataBinder. It maps the exact tag string to the layout id, and
   * every layout that getDataBinder handles appears here with the same text. A tag read from a
   * root view can therefore be turned into the layout id that getDataBinder expects for it.
   */
  @Override
  public int getLayoutId(String tag) {
    // Needed because switching on a null String throws NullPointerException. A null tag instead
    // gets the same 0 result as an unknown one.
    if (tag == null) {
      return 0;
    }
    // Matching uses String equality, so it is exact and case-sensitive. Example:
    // "layout/nav_header_0" gives R.layout.nav_header, while "Layout/nav_header_0" or
    // "layout/nav_header" both fall to default and give 0. The order of cases has no effect,
    // because no label repeats.
    switch(tag) {
      case "layout/fragment_edit_account_0":
        return R.layout.fragment_edit_account;
      case "layout/cell_download_progress_0":
        return R.layout.cell_download_progress;
      case "layout/fragment_welcome_0":
        return R.layout.fragment_welcome;
      case "layout/fragment_modal_web_view_0":
        return R.layout.fragment_modal_web_view;
      case "layout/cell_listing_header_0":
        return R.layout.cell_listing_header;
      case "layout/layout_explore_header_0":
        return R.layout.layout_explore_header;
      case "layout/activity_market_detail_0":
        return R.layout.activity_market_detail;
      case "layout/activity_tour_detail_0":
        return R.layout.activity_tour_detail;
      case "layout/fragment_market_feature_0":
        return R.layout.fragment_market_feature;
      case "layout/cell_downloaded_tour_0":
        return R.layout.cell_downloaded_tour;
      case "layout/cell_market_header_0":
        return R.layout.cell_market_header;
      // Example: "layout/cell_market_search_tour_result_0" returns
      // R.layout.cell_market_search_tour_result. Passing that id and a view carrying the same tag
      // into getDataBinder yields a CellMarketSearchTourResultBinding.
      case "layout/cell_market_search_tour_result_0":
        return R.layout.cell_market_search_tour_result;
      case "layout/cell_market_loading_0":
        return R.layout.cell_market_loading;
      case "layout/cell_market_tour_0":
        return R.layout.cell_market_tour;
      case "layout/fragment_change_password_0":
        return R.layout.fragment_change_password;
      case "layout/cell_nearby_listing_0":
        return R.layout.cell_nearby_listing;
      case "layout/fragment_library_contents_0":
        return R.layout.fragment_library_contents;
      case "layout/cell_downloaded_remove_all_0":
        return R.layout.cell_downloaded_remove_all;
      case "layout/fragment_explore_multi_scene_0":
        return R.layout.fragment_explore_multi_scene;
      case "layout/fragment_tour_credits_0":
        return R.layout.fragment_tour_credits;
      case "layout/cell_market_search_market_result_0":
        return R.layout.cell_market_search_market_result;
      case "layout/cell_tour_sync_0":
        return R.layout.cell_tour_sync;
      case "layout/cell_tour_category_0":
        return R.layout.cell_tour_category;
      case "layout/activity_tour_player_0":
        return R.layout.activity_tour_player;
      case "layout/cell_downloaded_empty_list_0":
        return R.layout.cell_downloaded_empty_list;
      case "layout/hud_fragment_0":
        return R.layout.hud_fragment;
      case "layout/fragment_library_0":
        return R.layout.fragment_library;
      case "layout/fragment_account_settings_about_0":
        return R.layout.fragment_account_settings_about;
      // "layout/activity_account_0" returns R.layout.activity_account, one of the ids that
      // getDataBinder handles only in its ninth switch.
      case "layout/activity_account_0":
        return R.layout.activity_account;
      case "layout/activity_market_map_0":
        return R.layout.activity_market_map;
      case "layout/cell_library_empty_0":
        return R.layout.cell_library_empty;
      case "layout/cell_tour_build_and_revision_0":
        return R.layout.cell_tour_build_and_revision;
      case "layout/fragment_account_settings_root_0":
        return R.layout.fragment_account_settings_root;
      case "layout/fragment_nearby_listings_0":
        return R.layout.fragment_nearby_listings;
      case "layout/activity_scene_player_0":
        return R.layout.activity_scene_player;
      case "layout/cell_library_tour_0":
        return R.layout.cell_library_tour;
      case "layout/fragment_featured_listing_0":
        return R.layout.fragment_featured_listing;
      case "layout/cell_tour_collection_header_0":
        return R.layout.cell_tour_collection_header;
      case "layout/cell_tour_action_item_0":
        return R.layout.cell_tour_action_item;
      case "layout/cell_market_collection_0":
        return R.layout.cell_market_collection;
      case "layout/cell_library_header_0":
        return R.layout.cell_library_header;
      case "layout/cell_downloaded_summary_0":
        return R.layout.cell_downloaded_summary;
      case "layout/fragment_sign_up_log_in_0":
        return R.layout.fragment_sign_up_log_in;
      case "layout/cell_listing_playlist_item_0":
        return R.layout.cell_listing_playlist_item;
      case "layout/cell_tour_chapter_0":
        return R.layout.cell_tour_chapter;
      case "layout/activity_profile_0":
        return R.layout.activity_profile;
      case "layout/activity_main_0":
        return R.layout.activity_main;
      case "layout/fragment_segment_time_indicator_0":
        return R.layout.fragment_segment_time_indicator;
      case "layout/cell_vendor_icon_0":
        return R.layout.cell_vendor_icon;
      case "layout/fragment_featured_listing_tour_header_0":
        return R.layout.fragment_featured_listing_tour_header;
      case "layout/cell_tour_start_information_0":
        return R.layout.cell_tour_start_information;
      case "layout/cell_empty_nearby_listings_0":
        return R.layout.cell_empty_nearby_listings;
      case "layout/fragment_progress_0":
        return R.layout.fragment_progress;
      case "layout/fragment_acknowledgements_0":
        return R.layout.fragment_acknowledgements;
      case "layout/activity_tour_category_0":
        return R.layout.activity_tour_category;
      case "layout/fragment_dialog_tour_player_more_actions_0":
        return R.layout.fragment_dialog_tour_player_more_actions;
      case "layout/activity_hud_map_0":
        return R.layout.activity_hud_map;
      case "layout/activity_tour_listing_0":
        return R.layout.activity_tour_listing;
      case "layout/activity_tour_collection_detail_0":
        return R.layout.activity_tour_collection_detail;
      case "layout/cell_tour_listing_0":
        return R.layout.cell_tour_listing;
      case "layout/fragment_profile_0":
        return R.layout.fragment_profile;
      case "layout/cell_spacer_0":
        return R.layout.cell_spacer;
      case "layout/activity_tour_download_0":
        return R.layout.activity_tour_download;
      case "layout/fragment_explore_single_scene_0":
        return R.layout.fragment_explore_single_scene;
      case "layout/nav_header_0":
        return R.layout.nav_header;
      case "layout/fragment_mini_transport_0":
        return R.layout.fragment_mini_transport;
      case "layout/activity_video_player_0":
        return R.layout.activity_video_player;
      case "layout/cell_nearby_listings_container_0":
        return R.layout.cell_nearby_listings_container;
      // Any non-null string that matches no label ends here, including the tags of layouts this
      // mapper does not know about.
      default:
        break;
    }
    // 0 is the single not-found value, shared by null and unknown tags, so callers compare the
    // result with 0 instead of catching an exception.
    return 0;
  }

  /**
   * The first call triggers initialization of InnerBrLookup. SparseArray.get returns null for an
   * absent key, so id 0 gives "_all" and any other id, for example 1 or -1, gives null.
   */
  @Override
  public String convertBrIdToString(int id) {
    return InnerBrLookup.sKeys.get(id);
  }

  /**
   * Holder class for the name table. The JVM initializes it, and so runs the static block that
   * fills sKeys, on the first access to sKeys, which in this file happens only inside
   * convertBrIdToString.
   */
  private static class InnerBrLookup {
    /**
     * Shared by all mapper instances. After class initialization, nothing in this file writes to
     * it again, so it keeps exactly one entry.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>();

    static {
      // 0 is the only key, and "_all" is therefore the only non-null name that convertBrIdToString
      // can return.
      sKeys.put(0, "_all");
    }
  }
}
