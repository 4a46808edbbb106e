package com.belvevan.detour.apiclient.support

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * Leaves Realm's own fields (those RealmObject and the Realm proxies declare) out of the JSON, so
 * only a model's fields are written and read.
 */
class GsonRealmExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean = f.declaringClass.name.startsWith("io.realm.")

    override fun shouldSkipClass(clazz: Class<*>): Boolean = false
}
