/*
 * Declares the accessor contract for a persisted tour metadata record, with a realmGet$ reader and
 * a realmSet$ writer of the same type for each of its thirty-five fields. Beside plain strings and
 * dates it holds single references to Market, Publisher and TourPlayState, and RealmList
 * collections of action items, categories, listings, revisions and venues. Its revisions point at
 * TourRevision records, which in turn expose a metadata reference back to this type, so the two
 * can be navigated in both directions.
 */
package io.realm;

import com.belvevan.detour.apiclient.models.Category;
import com.belvevan.detour.apiclient.models.Listing;
import com.belvevan.detour.apiclient.models.Market;
import com.belvevan.detour.apiclient.models.Publisher;
import com.belvevan.detour.apiclient.models.TourActionItem;
import com.belvevan.detour.apiclient.models.TourPlayState;
import com.belvevan.detour.apiclient.models.TourRevision;
import com.belvevan.detour.apiclient.models.Venue;

import java.util.Date;

public interface TourMetadataRealmProxyInterface {
    public String realmGet$about();
    /**
     * To-many field; its setter takes a RealmList of the same TourActionItem element type, and the
     * categories, listings, revisions and venues lists follow the same pattern.
     */
    public RealmList<TourActionItem> realmGet$actionItems();
    public String realmGet$audioPreviewURL();
    public String realmGet$browseImageURL();
    public RealmList<Category> realmGet$categories();
    public Date realmGet$createdAt();
    public String realmGet$credits();
    /**
     * Boxed Integer allows null, so a caller has to check it before unboxing, unlike the primitive
     * playback flag below.
     */
    public Integer realmGet$featuredSortOrder();
    public Date realmGet$firstPublishedDate();
    public String realmGet$id();
    /**
     * Primitive boolean, so this flag always reads as true or false and can never be null, unlike
     * the boxed flags in the collection interface.
     */
    public boolean realmGet$isRemotePlaybackAllowed();
    public String realmGet$keywords();
    public Date realmGet$launchedAt();
    public RealmList<Listing> realmGet$listings();
    public Market realmGet$market();
    public String realmGet$mobileProductId();
    public String realmGet$name();
    public String realmGet$nutshell();
    public String realmGet$overviewImageURL();
    /**
     * Single reference to a TourPlayState, whose own interface carries a completion flag, a dirty
     * flag, a start date and a tourId string.
     */
    public TourPlayState realmGet$playState();
    public String realmGet$promotionTypeRaw();
    public Publisher realmGet$publisher();
    public String realmGet$publishingStateRaw();
    /**
     * Each TourRevision in this list exposes its own metadata reference of this type, which closes
     * the two-way link between the records.
     */
    public RealmList<TourRevision> realmGet$revisions();
    /**
     * The session identifier and its two dates, started and updated, are separate fields with
     * independent setters, so nothing here keeps them consistent with one another.
     */
    public String realmGet$sessionIdentifier();
    public Date realmGet$sessionStartedAt();
    public Date realmGet$sessionUpdatedAt();
    public String realmGet$shareUrl();
    public String realmGet$slug();
    public String realmGet$tintColorRaw();
    public String realmGet$tips();
    public String realmGet$vendorHudURL();
    public String realmGet$vendorIconURL();
    public RealmList<Venue> realmGet$venues();
    public String realmGet$videoPreviewURL();
    /**
     * The writers mirror the readers above field for field, each taking exactly the type its
     * reader returns, including the RealmList types.
     */
    public void realmSet$about(String value);
    public void realmSet$actionItems(RealmList<TourActionItem> value);
    public void realmSet$audioPreviewURL(String value);
    public void realmSet$browseImageURL(String value);
    public void realmSet$categories(RealmList<Category> value);
    public void realmSet$createdAt(Date value);
    public void realmSet$credits(String value);
    public void realmSet$featuredSortOrder(Integer value);
    public void realmSet$firstPublishedDate(Date value);
    public void realmSet$id(String value);
    public void realmSet$isRemotePlaybackAllowed(boolean value);
    public void realmSet$keywords(String value);
    public void realmSet$launchedAt(Date value);
    public void realmSet$listings(RealmList<Listing> value);
    public void realmSet$market(Market value);
    public void realmSet$mobileProductId(String value);
    public void realmSet$name(String value);
    public void realmSet$nutshell(String value);
    public void realmSet$overviewImageURL(String value);
    public void realmSet$playState(TourPlayState value);
    public void realmSet$promotionTypeRaw(String value);
    public void realmSet$publisher(Publisher value);
    public void realmSet$publishingStateRaw(String value);
    public void realmSet$revisions(RealmList<TourRevision> value);
    public void realmSet$sessionIdentifier(String value);
    public void realmSet$sessionStartedAt(Date value);
    public void realmSet$sessionUpdatedAt(Date value);
    public void realmSet$shareUrl(String value);
    public void realmSet$slug(String value);
    public void realmSet$tintColorRaw(String value);
    public void realmSet$tips(String value);
    public void realmSet$vendorHudURL(String value);
    public void realmSet$vendorIconURL(String value);
    public void realmSet$venues(RealmList<Venue> value);
    public void realmSet$videoPreviewURL(String value);
}
