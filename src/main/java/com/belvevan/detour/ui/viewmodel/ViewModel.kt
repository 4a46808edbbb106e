/*
 * Base for list item models that report their view type through a factory; compareTo orders models
 * by class name alone.
 */
package com.belvevan.detour.ui.viewmodel

import com.belvevan.detour.ui.TypesFactory
import kotlin.comparisons.compareValues

abstract class ViewModel<in T: TypesFactory> : Comparable<ViewModel<*>> {
    abstract fun viewType(typesFactory: T): Int

    override fun compareTo(other: ViewModel<*>): Int {
        // Two models of the same class always compare equal here.
        return compareValues(javaClass.canonicalName, other.javaClass.canonicalName)
    }

    open fun removedFromAdapter() {}
}
