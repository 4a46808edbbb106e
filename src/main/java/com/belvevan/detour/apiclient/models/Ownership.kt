/*
 * A Realm-stored record of a user's ownership of an SKU, filled by Gson from snake_case JSON keys
 * through the SerializedName annotations. The fields with a fixed set of values are held as raw
 * strings. Computed properties turn each string back into its enum through that enum's lookup map,
 * and an unrecognised string becomes UNKNOWN. Expiry and deletability are worked out on every
 * read, and the companion comparator orders ownerships by the priority of their type.
 */
package com.belvevan.detour.apiclient.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Comparator
import java.util.Date

/**
 * Represents the user's ownership of an SKU
 */
open class Ownership(
  @PrimaryKey
  var id: String = "",
  @SerializedName("ownership_type") var ownershipTypeRaw: String = OwnershipType.UNKNOWN.rawValue,

  @SerializedName("attribution") var attribution: String? = null,
  @SerializedName("payment_source") var paymentSourceRaw: String = PaymentSource.UNKNOWN.rawValue,
  @SerializedName("role") var roleRaw: String = Role.UNKNOWN.rawValue,

  var sku: String = "",
  @SerializedName("sku_type") var skuTypeRaw: String = SKUType.UNKNOWN.rawValue,
  @SerializedName("user_id") var userId: String = "",

  @SerializedName("created_at") var createdAt: Date = Date(0),
  @SerializedName("expires_at") var expiresAt: Date? = null,

  @SerializedName("transaction_id") var transactionId: String? = null,
  @SerializedName("voucher_code") var voucherCode: String? = null,
  @SerializedName("parent_ownership_id") var parentOwnershipId: String? = null
) : RealmObject() {

  /**
   * This is computed on each read from ownershipTypeRaw, so an unrecognised raw string such as
   * "gift" yields UNKNOWN.
   */
  val ownershipType: OwnershipType
    get() = OwnershipType.fromRawValue(ownershipTypeRaw)

  val paymentSource: PaymentSource
    get() = PaymentSource.fromRawValue(paymentSourceRaw)

  val skuType: SKUType
    get() = SKUType.fromRawValue(skuTypeRaw)

  val role: Role
    get() = Role.fromRawValue(roleRaw)

  /**
   * An ownership with no expiry date is never expired; otherwise it counts as expired once
   * expiresAt is strictly before the current time.
   */
  val isExpired: Boolean
    get() {
      val expiry = expiresAt ?: return false
      return expiry < Date()
    }

  /**
   * Only TRIAL ownerships are deletable by the user.
   */
  val isUserDeletable: Boolean
    get() = ownershipType == OwnershipType.TRIAL

  /**
   * priority ranks the types from UNKNOWN at 0 up to DECENTRAL at 4, and priorityComparator uses
   * it for ordering.
   */
  enum class OwnershipType(val rawValue: String, val priority: Int) {
    UNKNOWN("unknown", 0),
    TRIAL("trial", 1),
    SYNC("sync", 2),
    PERMANENT("permanent", 3),
    DECENTRAL("decentral", 4);

    companion object {
      /**
       * Lookup is an exact, case-sensitive match on rawValue, so "Trial" falls back to UNKNOWN.
       */
      private val map = OwnershipType.values().associateBy(OwnershipType::rawValue)
      fun fromRawValue(rawValue: String): OwnershipType = map[rawValue] ?: UNKNOWN
    }
  }

  enum class PaymentSource(val rawValue: String) {
    UNKNOWN("unknown"),
    NONE("none"),
    IAP("iap"),
    IAB("iab"),
    CREDIT("credit"),
    VOUCHER("voucher"),
    STRIPE("stripe");
    companion object {
      private val map = PaymentSource.values().associateBy(PaymentSource::rawValue)
      fun fromRawValue(rawValue: String): PaymentSource = map[rawValue] ?: UNKNOWN
    }
  }

  enum class SKUType(val rawValue: String) {
    UNKNOWN("unknown"),
    GUIDE("guide"),
    TOUR("tour"),
    COLLECTION("collection");
    companion object {
      private val map = SKUType.values().associateBy(SKUType::rawValue)
      fun fromRawValue(rawValue: String): SKUType = map[rawValue] ?: UNKNOWN
    }
  }

  enum class Role(val rawValue: String) {
    UNKNOWN("unknown"),
    OWNER("owner"),
    COLLABORATOR("collaborator"),
    TESTER("tester");
    companion object {
      private val map = Role.values().associateBy(Role::rawValue)
      fun fromRawValue(rawValue: String): Role = map[rawValue] ?: UNKNOWN
    }
  }

  /**
   * A new comparator is built on each access, and it sorts in ascending order, so TRIAL (1) comes
   * before PERMANENT (3) and the highest priority sorts last.
   */
  companion object {
    // Orders by ownership type priority; null ownerships sort first
    val priorityComparator: Comparator<Ownership> get() = Comparator { o1, o2 ->
      compareValues(o1?.ownershipType?.priority, o2?.ownershipType?.priority)
    }
  }
}
