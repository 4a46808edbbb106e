package com.belvevan.detour.apiclient.models

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class FeaturedItem(
    var itemId: String,
    var itemType: FeaturedItem.ItemType,
    var title: String? = null,
    var subtitle: String? = null,
    var sortOrder: Int = 0,
    var imageUri: Uri?,
    var tag: FeaturedItem.FeaturedItemTag
) : Parcelable, Comparable<FeaturedItem> {

    /**
     * Enumerated type that indicates a featured item's tag for display to users
     */
    enum class FeaturedItemTag(val rawValue: String) {
        FEATURED("featured"),
        NEW_RELEASE("new_release"),
        UNKNOWN("unknown");

        companion object {
            /**
             * Built once per enum; if two constants shared a rawValue, the later one would win.
             */
            private val map = FeaturedItemTag.values().associate { it.rawValue to it }
            fun fromRawValue(rawValue: String) = map[rawValue] ?: UNKNOWN

        }
    }

    /**
     * Enumerated type that indicates what kind of specific content this item represents
     */
    enum class ItemType(val rawValue: String) {
        COLLECTION("collection"),
        TOUR("tour"),
        HERO_IMAGE("hero_image"),
        UNKNOWN("unknown");

        companion object {
            private val map = ItemType.values().associate { it.rawValue to it }
            fun fromRawValue(rawValue: String) = map[rawValue] ?: UNKNOWN
        }
    }

    /**
     * Comparison operator for FeaturedItem objects. Items are first sorted by their sortOrder, then looking for
     * further ordering by title (if it exists).
     *
     * @param other The other FeaturedItem object to which this one is being compared
     *
     * @return Integer indicating the sort order as defined by the Java Comparable specification (i.e. returns anything
     * less than 0 if this is "less than" other, anything greater than 0 if this is "greater than" other, or zero if the
     * two objects are "equal").
     */
    override operator fun compareTo(other: FeaturedItem): Int {
        // Lower sortOrder comes first; Int.compareTo is used so large values cannot overflow as a
        // subtraction could.
        if(this.sortOrder != other.sortOrder) return this.sortOrder.compareTo(other.sortOrder)

        // Titles break a sortOrder tie, using case-sensitive String ordering when both are
        // non-null.
        this.title?.let { thisTitle ->
            other.title?.let { otherTitle ->
                return thisTitle.compareTo(otherTitle)
            }
        }

        // A missing title sorts before any title, and two missing titles are equal.
        return compareValues(this.title, other.title)
    }

    /**
     * Equals operator. FeaturedItem objects are considered equivalent if their itemID values are equivalent.
     *
     * @param other Object to compare with this FeaturedItem
     *
     * @return Boolean true if the objects have the same itemID, false otherwise
     */
    override fun equals(other: Any?): Boolean {
        // Only itemId is compared, so two items with different titles or sort orders are still
        // equal; hashCode uses the same field to stay consistent.
        if(other is FeaturedItem) {
            return this.itemId == other.itemId
        }
        // For any other type this falls back to identity and so returns false.
        return super.equals(other)
    }

    /**
     * Override of Object.hashCode method which preserves the uniqueness of an object represented by a FeaturedItem
     * object.
     *
     * @return Int hash value corresponding to the FeaturedObject's itemID value
     */
    override fun hashCode(): Int {
        return this.itemId.hashCode()
    }

    /**
     * Override of Parcelable.writeToParcel method for easy packaging of FeaturedItem objects within an Intent
     *
     * @param dest Parcel to which this object should be written
     * @param flags Integer flags specifying any metadata about the object being passed
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // A null Parcel is ignored and nothing is written.
        if (dest == null) return
        FeaturedItem.writeToParcel(this, dest, flags)
    }

    /**
     * Override of Parcelable.describeContents method (currently unused)
     *
     * @return Integer 0, as no special features are used by Parcelable instances of this object
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FeaturedItem> {

            /**
             * Override of Parcelable.Creator.createFromParcel returning a FeaturedItem object from a
             * Parcel object
             *
             * @param source Parcel object representing this object
             *
             * @return FeaturedItem object representing the information within Parcel source
             */
            override fun createFromParcel(source: Parcel?): FeaturedItem? {
                // A null Parcel yields null rather than an item.
                source?.run {
                    return FeaturedItem.createFromParcel(this)
                }

                return null
            }

            /**
             * Method for returning an array of FeaturedItem objects of the given size
             *
             * @param size Size of the array of FeaturedItem objects to be returned
             *
             * @return Array of null FeaturedItem objects
             */
            override fun newArray(size: Int): Array<FeaturedItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Reads a FeaturedItem from a Parcel in the order written by writeToParcel
         *
         * @param source Parcel object representing the item
         *
         * @return FeaturedItem object representing the information within Parcel source
         */
        fun createFromParcel(source: Parcel): FeaturedItem {
            // Fields must be read in exactly the order writeToParcel writes them, because a Parcel
            // has no field names; changing one side without the other shifts every later value.
            val itemId = source.readString()
            val itemTypeRaw = source.readString()
            val title = source.readString()
            val subtitle = source.readString()
            val sortOrder = source.readInt()
            val imageUri = source.readParcelable<Uri>(ClassLoader.getSystemClassLoader())
            val tagValue = source.readString()
            // The !! on itemId, the type and the tag throws if any was read as null, so a Parcel
            // lacking them cannot produce an item.
            return FeaturedItem(
                itemId!!,
                FeaturedItem.ItemType.fromRawValue(itemTypeRaw!!),
                title,
                subtitle,
                sortOrder,
                imageUri,
                FeaturedItem.FeaturedItemTag.fromRawValue(tagValue!!)
            )
        }

        /**
         * Writes the given FeaturedItem to a Parcel
         *
         * @param item FeaturedItem to be written
         * @param dest Parcel to which the item should be written
         * @param flags Integer flags passed on when writing the image Uri
         */
        fun writeToParcel(item: FeaturedItem, dest: Parcel, flags: Int) {
            // Order here is the format createFromParcel relies on.
            dest.writeString(item.itemId)
            dest.writeString(item.itemType.rawValue)
            dest.writeString(item.title)
            dest.writeString(item.subtitle)
            dest.writeInt(item.sortOrder)
            dest.writeParcelable(item.imageUri, flags)
            dest.writeString(item.tag.rawValue)
        }
    }
}
