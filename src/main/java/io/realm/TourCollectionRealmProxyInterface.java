/*
 * Declares the accessor contract for a persisted tour collection record: each of its sixteen
 * stored fields has a realmGet$ reader and a matching realmSet$ writer of the same type. Plain
 * strings, dates and boxed values sit beside one Market reference and one RealmList of TourSummary
 * objects.
 */
package io.realm;

import com.belvevan.detour.apiclient.models.Market;
import com.belvevan.detour.apiclient.models.TourSummary;

import java.util.Date;

public interface TourCollectionRealmProxyInterface {
    public String realmGet$about();
    public Date realmGet$createdAt();
    /**
     * Boxed Integer, like the two Boolean flags below, allows null, so a caller has to check
     * before unboxing or it gets a NullPointerException.
     */
    public Integer realmGet$featuredSortOrder();
    public String realmGet$heroImageUrl();
    public String realmGet$id();
    public Boolean realmGet$isOwnable();
    public Boolean realmGet$isPublished();
    public String realmGet$keywords();
    public Market realmGet$market();
    public String realmGet$mobileProductId();
    public String realmGet$name();
    public String realmGet$nutshell();
    public String realmGet$promotionTypeRaw();
    public String realmGet$slug();
    public String realmGet$tintColorRaw();
    /**
     * This is the only to-many field in the collection; its setter takes a RealmList of the same
     * TourSummary element type.
     */
    public RealmList<TourSummary> realmGet$tourSummaries();
    public void realmSet$about(String value);
    public void realmSet$createdAt(Date value);
    public void realmSet$featuredSortOrder(Integer value);
    public void realmSet$heroImageUrl(String value);
    public void realmSet$id(String value);
    public void realmSet$isOwnable(Boolean value);
    public void realmSet$isPublished(Boolean value);
    public void realmSet$keywords(String value);
    public void realmSet$market(Market value);
    public void realmSet$mobileProductId(String value);
    public void realmSet$name(String value);
    public void realmSet$nutshell(String value);
    public void realmSet$promotionTypeRaw(String value);
    public void realmSet$slug(String value);
    public void realmSet$tintColorRaw(String value);
    public void realmSet$tourSummaries(RealmList<TourSummary> value);
}
