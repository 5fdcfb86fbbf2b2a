/*
 * Orders two keys of a HashList for sortListByKey: negative, zero or positive like a Comparator.
 */
package com.zallarix.uploaddata.upload.misc.structure;

public interface OnHashListSortByKey<K> {
    int compare(K key1, K key2);
}
