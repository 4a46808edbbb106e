/*
 * Upgrades a stored Realm schema step by step through versions 1 to 10 using the dynamic schema
 * API. Each if-block handles one version, changes classes or fields, and then increments a local
 * version counter so that the next block matches in the same call. A database at any older version
 * therefore runs every later step in order. Several steps drop classes or fields and recreate
 * them, so the data they held is not carried forward. If the counter ends below the requested
 * version, an error is logged instead of thrown.
 */
package com.belvevan.detour.model

import android.util.Log
import com.belvevan.detour.apiclient.models.Ownership
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration
import java.util.Date

/**
 * Realm calls migrate when the stored schema version is lower than the configured one.
 */
class ModelMigration(val version: Long): RealmMigration {

	override fun migrate(realm: DynamicRealm?, oldVersion: Long, newVersion: Long) {

		// A null realm skips the whole migration without error.
		realm?.apply {

			val schema = realm.schema

			// A mutable copy that each step increments, so the steps chain. For example, a file at
			// version 7 runs steps 7, 8 and 9 and ends at 10.
			var oldVersion = oldVersion

			if (oldVersion == 1L) {
				// Adds the offline flag and sets it to false on every existing TourRevision row.
				// If the class is absent, nothing happens, but the counter still advances.
				schema.get("TourRevision")?.let {
					it
						.addField("offline", Boolean::class.java)
						?.transform { dynamicRealmObject ->
							dynamicRealmObject.setBoolean("offline", false)
						}
				}

				oldVersion++
			}

			if (oldVersion == 2L) {
				// Adds the three session fields to TourMetadata only if that class exists;
				// existing rows get no values written.
				schema.get("TourMetadata")?.let {
					it
						.addField("sessionIdentifier", String::class.java)
						?.addField("sessionStartedAt", Date::class.java)
						?.addField("sessionUpdatedAt", Date::class.java)
				}

				oldVersion++
			}

			if (oldVersion == 3L) {
				// Product is created only when absent, and then with productId as its primary key.
				if (!schema.contains("Product")) {
					schema
						.create("Product")
						?.addField("productId", String::class.java, FieldAttribute.PRIMARY_KEY)
						?.addField("price", String::class.java)
				}

				oldVersion++
			}

			// A Product that existed before step 3 may lack a key; productId is promoted to
			// primary key only in that case.
			if (oldVersion == 4L) {
				schema
					.get("Product")
					?.takeIf {
						!it.hasPrimaryKey()
					}
					?.addPrimaryKey("productId")

				oldVersion++
			}

			// Unlike step 3, these create calls do not check whether the class already exists.
			if (oldVersion == 5L) {
				schema
					.create("TourActivity")
					.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
					.addField("tourId", String::class.java)
					.addField("categoryId", String::class.java, FieldAttribute.REQUIRED)
					.addField("audioURL", String::class.java)
					.addField("blurb", String::class.java)
					.addField("callToActionID", String::class.java)
					.addField("callToActionText", String::class.java)
					.addField("detailImageURL", String::class.java)
					.addField("duration", String::class.java)
					.addField("externalURL", String::class.java)
					.addField("featured", Boolean::class.java)
					.addField("floor", Int::class.java)
					.addField("fullImageURL", String::class.java)
					.addField("guideID", String::class.java)
					.addField("latitude", Double::class.java)
					.addField("longitude", Double::class.java)
					.addField("listImageURL", String::class.java)
					.addField("locationDescription", String::class.java)
					.addField("nutshell", String::class.java)
					.addField("sceneID", String::class.java)
					.addField("showInFeatured", Boolean::class.java)
					.addField("showInNearby", Boolean::class.java)
					.addField("title", String::class.java)
					.addField("videoPlaylistURL", String::class.java)
					.addField("transcript", String::class.java)

				// The parent and child links point at TourCategory itself. schema.get runs only
				// after create has added the class earlier in the same chain, so the lookup finds
				// it.
				schema
					.create("TourCategory")
					.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
					.addField("tourId", String::class.java)
					.addField("blurb", String::class.java)
					.addField("hexColor", String::class.java)
					.addField("iconURL", String::class.java)
					.addField("sortPriority", Int::class.java)
					.addField("title", String::class.java)
					.addRealmObjectField("parentCategory", schema.get("TourCategory"))
					.addRealmListField("childCategories", schema.get("TourCategory"))

				schema
					.create("TourActionItem")
					.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
					.addField("title", String::class.java)
					.addField("iconUrl", String::class.java)
					.addField("url", String::class.java)
					.addField("sortOrder", Int::class.java)

				// The three list fields can be attached only after all three target classes above
				// have been created.
				schema
					.get("TourMetadata")
					?.addRealmListField("categories", schema.get("TourCategory"))
					?.addRealmListField("activities", schema.get("TourActivity"))
					?.addRealmListField("actions", schema.get("TourActionItem"))

				oldVersion++
			}

			// Introduces the new schema for version 7. It defines the V2 classes alongside the
			// existing TourRevision and TourMetadata, which stay until step 8.
			if (oldVersion == 6L) {
				schema
					.create("RealmString")
					.addField("value", String::class.java)

				schema
					.create("Ownership")
					.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
					.addField("ownershipTypeRaw", String::class.java)
					.addField("paymentSourceRaw", String::class.java)
					.addField("roleRaw", String::class.java)
					.addField("sku", String::class.java)
					.addField("skuTypeRaw", String::class.java)
					.addField("userId", String::class.java)
					.addField("createdAt", Date::class.java)
					.addField("transactionId", String::class.java)
					.addField("voucherCode", String::class.java)
					.addField("parentOwnershipId", String::class.java)

				schema
					.create("Market")
					.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
					.addField("name", String::class.java, FieldAttribute.REQUIRED)
					.addField("slug", String::class.java)
					.addField("latitude", Double::class.java, FieldAttribute.REQUIRED)
					.addField("longitude", Double::class.java, FieldAttribute.REQUIRED)
					.addField("isPublished", Boolean::class.java, FieldAttribute.REQUIRED)
					.addField("createdAt", Date::class.java)

				schema
					.create("Venue")
					.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
					.addField("name", String::class.java)
					.addField("latitude", Double::class.java)
					.addField("longitude", Double::class.java)
					.addField("orientation", Double::class.java)
					.addField("modelUrl", String::class.java)

				// At this step PathPoint has no primary key; step 7 replaces it with a
				// single-string keyed class.
				schema
					.create("PathPoint")
					.addField("latitude", Double::class.java, FieldAttribute.REQUIRED)
					.addField("longitude", Double::class.java, FieldAttribute.REQUIRED)
					.addField("floor", Int::class.java)

				schema
					.create("V2TourRevision")
					.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
					.addField("revisionNumber", Int::class.java, FieldAttribute.REQUIRED)
					.addField("message", String::class.java)
					.addRealmListField("tags", schema.get("RealmString"))
					.addField("bundleVersion", String::class.java)
					.addRealmListField("pathPoints", schema.get("PathPoint"))
					.addField("createdAt", Date::class.java)

				schema
					.create("V2TourMetadata")
					.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
					.addRealmObjectField("market", schema.get("Market"))
					.addField("name", String::class.java, FieldAttribute.REQUIRED)
					.addField("slug", String::class.java)
					.addField("keywords", String::class.java)
					.addField("nutshell", String::class.java)
					.addField("credits", String::class.java)
					.addField("about", String::class.java)
					.addField("tips", String::class.java)
					.addField("tintColorRaw", String::class.java)
					.addField("duration", Int::class.java)
					.addField("promotionTypeRaw", String::class.java)
					.addField("featuredSortOrder", Int::class.java)
					.addField("publishingStateRaw", String::class.java)
					.addField("createdAt", Date::class.java)
					.addField("launchedAt", Date::class.java)
					.addField("shareUrl", String::class.java)
					.addField("mobileProductId", String::class.java)
					.addRealmListField("revisions", schema.get("V2TourRevision"))
					.addRealmListField("venues", schema.get("Venue"))

				schema
					.create("TourSummary")
					.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
					.addField("name", String::class.java)

				schema
					.create("TourCollection")
					.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
					.addField("name", String::class.java)
					.addField("slug", String::class.java)
					.addField("keywords", String::class.java)
					.addField("about", String::class.java)
					.addField("nutshell", String::class.java)
					.addField("tintColorRaw", String::class.java)
					.addField("promotionTypeRaw", String::class.java)
					.addField("featuredSortOrder", Int::class.java)
					.addField("isPublished", Boolean::class.java)
					.addField("mobileProductId", String::class.java)
					.addField("isOwnable", Boolean::class.java)
					.addField("createdAt", Date::class.java)
					.addRealmObjectField("market", schema.get("Market"))
					.addRealmListField("tours", schema.get("TourSummary"))

				oldVersion++
			}

			if (oldVersion == 7L) {
				// Overwrites all four raw enum strings on every existing Ownership row with the
				// UNKNOWN raw values, so any earlier values are lost.
				schema
					.get("Ownership")
					?.transform { dynamicRealmObject ->
						dynamicRealmObject.setString("ownershipTypeRaw", Ownership.OwnershipType.UNKNOWN.rawValue)
						dynamicRealmObject.setString("paymentSourceRaw", Ownership.PaymentSource.UNKNOWN.rawValue)
						dynamicRealmObject.setString("roleRaw", Ownership.Role.UNKNOWN.rawValue)
						dynamicRealmObject.setString("skuTypeRaw", Ownership.SKUType.UNKNOWN.rawValue)
					}

				// The old list fields are removed before the classes they point at are dropped and
				// recreated below.
				schema
					.get("V2TourRevision")
					?.removeField("pathPoints")
					?.removeField("tags")

				// RealmString and PathPoint rows are discarded; each new version is keyed by its
				// single string value.
				schema.remove("RealmString")

				schema
					.create("RealmString")
					.addField("value", String::class.java, FieldAttribute.PRIMARY_KEY)

				schema.remove("PathPoint")

				schema
					.create("PathPoint")
					.addField("pathPointRaw", String::class.java, FieldAttribute.PRIMARY_KEY)

				// The lists are re-added under the Raw names and point at the recreated classes.
				schema
					.get("V2TourRevision")
					?.addRealmListField("pathPointsRaw", schema.get("PathPoint"))
					?.addRealmListField("tagsRaw", schema.get("RealmString"))

				oldVersion++
			}

			if (oldVersion == 8L) {
				// TourPlayState must exist before TourMetadata links to it further down.
				schema
					.create("TourPlayState")
					.addField("tourId", String::class.java, FieldAttribute.PRIMARY_KEY)
					.addField("startedAt", Date::class.java)
					.addField("isComplete", Boolean::class.java, FieldAttribute.REQUIRED)
					.addField("isDirty", Boolean::class.java, FieldAttribute.REQUIRED)

				// The old TourRevision and TourMetadata classes and their rows are dropped.
				// Renaming the V2 classes to those names keeps their data, and from here on every
				// "TourRevision" or "TourMetadata" lookup resolves to the former V2 classes.
				schema.remove("TourRevision")

				schema.remove("TourMetadata")

				schema.rename("V2TourRevision", "TourRevision")

				schema.rename("V2TourMetadata", "TourMetadata")

				schema.remove("Contents")

				// Contents is recreated with revisionId as its primary key before TourRevision
				// gains a link to it.
				schema
					.create("Contents")
					.addField("revisionId", String::class.java, FieldAttribute.PRIMARY_KEY)
					.addField("json", String::class.java)
					.addField("assets", String::class.java)
					.addField("contentUrl", String::class.java)
					.addField("cdnAssets", String::class.java)

				schema
					.get("TourRevision")
					?.addRealmObjectField("metadata", schema.get("TourMetadata"))
					?.addRealmObjectField("contents", schema.get("Contents"))
					?.addField("isOffline", Boolean::class.java, FieldAttribute.REQUIRED)

				// Besides adding new fields, this chain removes duration and adds it back as a
				// required Long, so the previous Int durations are not carried over.
				schema
					.get("TourMetadata")
					?.addField("firstPublishedDate", Date::class.java)
					?.addField("isRemotePlaybackAllowed", Boolean::class.java)
					?.addField("browseImageURL", String::class.java)
					?.addField("overviewImageURL", String::class.java)
					?.addField("audioPreviewURL", String::class.java)
					?.addField("vendorIconURL", String::class.java)
					?.addField("vendorHudURL", String::class.java)
					?.addField("sessionIdentifier", String::class.java)
					?.addField("sessionStartedAt", Date::class.java)
					?.addField("sessionUpdatedAt", Date::class.java)
					?.addRealmObjectField("playState", schema.get("TourPlayState"))
					?.addRealmListField("actionItems", schema.get("TourActionItem"))
					?.removeField("duration")
					?.addField("duration", Long::class.java, FieldAttribute.REQUIRED)

				oldVersion++
			}

			if (oldVersion == 9L) {
				// Drop any existing collection models before recreating TourCollection
				if (schema.get("Collection") != null) {
					schema.remove("Collection")
				}

				if (schema.get("TourCollection") != null) {
					schema.remove("TourCollection")
				}

				// Compared with step 6, tintColorRaw and promotionTypeRaw become required and
				// heroImageUrl is added. Existing collection rows were removed above.
				schema
					.create("TourCollection")
					.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
					.addField("name", String::class.java)
					.addField("slug", String::class.java)
					.addField("keywords", String::class.java)
					.addField("about", String::class.java)
					.addField("nutshell", String::class.java)
					.addField("tintColorRaw", String::class.java, FieldAttribute.REQUIRED)
					.addField("promotionTypeRaw", String::class.java, FieldAttribute.REQUIRED)
					.addField("featuredSortOrder", Int::class.java)
					.addField("isPublished", Boolean::class.java)
					.addField("mobileProductId", String::class.java)
					.addField("isOwnable", Boolean::class.java)
					.addField("createdAt", Date::class.java)
					.addField("heroImageUrl", String::class.java)
					.addRealmObjectField("market", schema.get("Market"))
					.addRealmListField("tours", schema.get("TourSummary"))

				// Removing and re-adding promotionTypeRaw makes it required, but it discards the
				// stored promotion types and creation dates.
				schema
					.get("TourMetadata")
					?.removeField("promotionTypeRaw")
					?.removeField("createdAt")
					?.addField("promotionTypeRaw", String::class.java, FieldAttribute.REQUIRED)
					?.addField("createdAt", Date::class.java)

				// The collections list must point at the TourCollection recreated above, so this
				// has to come after that create.
				schema
					.get("Market")
					?.addField("heroImageUrl", String::class.java)
					?.addRealmListField("tours", schema.get("TourMetadata"))
					?.addRealmListField("collections", schema.get("TourCollection"))

				oldVersion++
			}

			// For example, a newVersion of 11 leaves the counter at 10. Realm still opens with the
			// schema as migrated so far, and only this log line records the gap.
			if (oldVersion < newVersion) {
				Log.e("REALM_MANAGER", "Migration missing")
			}
		}
	}
}
