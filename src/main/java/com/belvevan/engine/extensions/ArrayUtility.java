/*
 * Removes duplicates from a list, keeping the first occurrence of each item in its original order,
 * by the items' equals and hashCode.
 */
package com.belvevan.engine.extensions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ArrayUtility {

    public static <T> List<T> unique(List<T> list)
    {
        HashSet<T> contained = new HashSet<T>();

        List<T> unique = new ArrayList<T>();

        for (T item : list) {

            // Add unique items
            if (!contained.contains(item)) {
                unique.add(item);
            }

            contained.add(item);
        }

        return unique;
    }
}
