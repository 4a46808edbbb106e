/*
 * Persisted minimal tour record holding an id key and optional name.
 */
package com.belvevan.detour.apiclient.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@Suppress("MemberVisibilityCanBePrivate")
open class TourSummary(
    @PrimaryKey
    var id: String = "",
    var name: String? = null
) : RealmObject() {
}
