/*
 * Orders two lists lexicographically: elements are compared pairwise up to the shorter length, and
 * the first nonzero result decides. If every shared position ties, the shorter list sorts first.
 * One variant compares Comparable elements directly. The other maps each element through a
 * selector and compares the resulting keys with a supplied comparator.
 */
package com.belvevan.detour.extensions

import java.util.Comparator
import kotlin.comparisons.compareValues
import kotlin.math.min

/* Compare two lists containing `Comparable` objects. */
fun compareLists(list1: List<Comparable<*>>, list2: List<Comparable<*>>): Int {

    val minSize = min(list1.size, list2.size)
    for (index in 0 until minSize) {
        val object1 = list1[index]
        val object2 = list2[index]

        // First compare by type, then compare by value
        if (object1::class.java != object2::class.java) {
            // Elements of different classes are ordered by canonical class name alone, so an
            // Integer against a String compares "java.lang.Integer" with "java.lang.String" and
            // yields a negative result.
            return compareValues(object1::class.java.canonicalName, object2::class.java.canonicalName)
        }

        val compareObjects = compareValues(object1, object2)
        if (compareObjects != 0)
            return compareObjects
    }

    return list1.size.compareTo(list2.size)
}
/* Compare two lists element by element using a selector and comparator */
inline fun <T, K> compareListsWithComparator(
        list1: List<T>,
        list2: List<T>,
        comparator: Comparator<in K>,
        selector: (T) -> K
): Int
{
    val minSize = min(list1.size, list2.size)

    for (index in 0 until minSize) {
        val object1 = selector(list1[index])
        val object2 = selector(list2[index])

        val compareObjects = comparator.compare(object1, object2)
        if (compareObjects != 0)
            return compareObjects
    }

    return list1.size.compareTo(list2.size)
}
