package com.belvevan.detour.apiclient.models

import io.realm.RealmObject

/**
 * A model the Realm module lists; no code reads or writes any field of it.
 */
open class OpeningHoursSpan : RealmObject()
