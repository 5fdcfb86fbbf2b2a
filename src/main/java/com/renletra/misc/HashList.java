/*
 * The forum's ordered keyed list: the upload library's HashList, with copyHashList handing back
 * this type so the forum's lists copy into forum lists.
 */
package com.renletra.misc;

public class HashList<K, T> extends com.zallarix.uploaddata.upload.misc.structure.HashList<K, T> {

    @Override
    public synchronized HashList<K, T> copyHashList() {
        HashList<K, T> ret = new HashList<K, T>();
        ret.merge(this);
        return ret;
    }
}
