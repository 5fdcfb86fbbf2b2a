/*
 * Null-tolerant emptiness checks for collections, dictionaries, arrays, HashList and any type
 * implementing CollectionInterface, plus linear index lookups and an array comparison built on
 * them. Null and empty are treated the same throughout.
 */
package com.zallarix.uploaddata.upload.misc;

import com.zallarix.uploaddata.upload.misc.structure.HashList;

import java.util.Arrays;
import java.util.Collection;
import java.util.Dictionary;

public class CollectionUtil {
    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isEmpty(Dictionary<?, ?> dict) {
        return dict == null || dict.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(HashList<?, ?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Lets a custom container work with the isEmpty overloads by exposing its own emptiness check.
     */
    public interface CollectionInterface {
        boolean isEmpty();
    }

    public static boolean isEmpty(CollectionInterface list) {
        return list == null || list.isEmpty();
    }

    /**
     * Returns the first matching position, or -1 for a null or empty array or no match.
     */
    public static int indexOf(final int value, final int[] array) {
        if (CollectionUtil.isEmpty(array)) {
            return -1;
        }

        for (int i = 0; i < array.length; ++i) {
            if (value == array[i]) {
                return i;
            }
        }

        return -1;
    }

    public static <T> int indexOf(T value, T[] array) {
        // A null value is never found, even when the array holds null elements. Matching uses
        // value.equals, so the first equal element wins.
        if (CollectionUtil.isEmpty(array) || value == null) {
            return -1;
        }

        for (int i = 0; i < array.length; ++i) {
            if (value.equals(array[i])) {
                return i;
            }
        }

        return -1;
    }

    public static boolean equals(Object[] array1, Object[] array2) {
        // Mapping empty arrays to null makes a null array and a zero-length array compare equal.
        // Otherwise Arrays.equals compares element by element.
        return Arrays.equals(CollectionUtil.isEmpty(array1) ? null : array1,
                CollectionUtil.isEmpty(array2) ? null : array2);
    }
}
