/*
 * Orders two values of a HashList for sortListByObject: negative, zero or positive like a
 * Comparator.
 */
package com.zallarix.uploaddata.upload.misc.structure;

public interface OnHashListSortByObject<T> {
    int compare(T obj1, T obj2);
}
