/*
 * Keeps values in a fixed order while also allowing lookup by key. Each entry is one PairHolder
 * that sits both in a Hashtable, indexed by key, and in a LinkedList that holds the order. Every
 * mutator updates both structures, so they always hold the same holders. The put methods first
 * remove any existing entry for the key, so a key appears at most once and putting it again moves
 * it. Position reads use the list and key reads use the hash.
 */
package com.zallarix.uploaddata.upload.misc.structure;

import com.zallarix.uploaddata.Utils.LogUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;

public class HashList<K, T> implements Serializable {

    /**
     * Maps each key to its holder. It must hold exactly the holders in m_list. Hashtable throws
     * NullPointerException on a null key, so keys can never be null.
     */
    private Hashtable<K, PairHolder> m_hash = null;
    /**
     * Defines the order, and every positional method indexes into it. Lookups by position or by
     * value are linear scans.
     */
    private LinkedList<PairHolder> m_list = null;

    public HashList() {
        m_hash = new Hashtable<K, PairHolder>();
        m_list = new LinkedList<PairHolder>();
    }

    // 确保两个table一起更新
    public synchronized HashList<K, T> copyHashList() {
        // Only the two containers are new. The copy shares this list's PairHolder instances, so
        // keys and values are not cloned, but later puts or removes on one list do not change the
        // other.
        HashList<K, T> ret = new HashList<K, T>();
        ret.m_hash.putAll(m_hash);
        ret.m_list.addAll(m_list);
        return ret;
    }

    public synchronized LinkedList<T> getList() {
        // Returns a new list of values in list order, so changing the result does not touch this
        // structure.
        LinkedList<T> ret = new LinkedList<T>();
        for (PairHolder p : m_list) {
            ret.add(p.m_obj);
        }
        return ret;
    }


    public synchronized LinkedList<K> getKeys() {
        LinkedList<K> ret = new LinkedList<K>();
        for (PairHolder p : m_list) {
            ret.add(p.m_key);
        }
        return ret;
    }

    // add to back
    public synchronized void putBack(K key, T obj) {
        // Removing first keeps keys unique and sends a re-put key to the back, so for [a,b,c],
        // putBack(a, x) gives [b,c,a].
        if (m_hash.containsKey(key)) {
            remove(key);
        }
        PairHolder pair = new PairHolder(key, obj);
        m_hash.put(key, pair);
        m_list.add(pair);
    }

    // add to begin
    public synchronized void putFirst(K key, T obj) {
        if (m_hash.containsKey(key)) {
            remove(key);
        }
        PairHolder pair = new PairHolder(key, obj);
        m_hash.put(key, pair);
        m_list.add(0, pair);
    }

    /**
     * Accepts positions 0 through size inclusive, checked before any old entry is removed. For
     * [a,b,c], putByPosition(a, 1, x) removes a to give [b,c], then inserts at index 1 to give
     * [b,a,c].
     */
    public synchronized boolean putByPosition(K key, int pos, T obj) {
        int sz = m_list.size();
        if (pos < 0 || pos > sz) {
            return false;
        }

        if (m_hash.containsKey(key)) {
            remove(key);
        }
        PairHolder pair = new PairHolder(key, obj);
        m_hash.put(key, pair);
        // Position equal to the old size appends. After a removal the list is one shorter, and
        // appending still keeps this case valid.
        if (pos == sz) {
            m_list.add(pair);
        } else {
            m_list.add(pos, pair);
        }
        return true;
    }

    /**
     * Walks the other list by index and calls putBack for each entry, so keys already present take
     * the other list's value and move to the back, in the other list's order.
     */
    public synchronized void merge(HashList<K, T> other) {
        for (int i = 0; i < other.size(); i++) {
            putBack(other.getKeyByPosition(i), other.getByPosition(i));
        }
    }

    /**
     * Returns null when the key is absent. The list removal finds the holder by the PairHolder's
     * own equals, which is not overridden, so it matches that exact instance.
     */
    public synchronized T remove(K key) {
        PairHolder pair = m_hash.get(key);
        if (pair == null) {
            return null;
        }
        m_hash.remove(key);
        m_list.remove(pair);
        return pair.getObj();
    }

    public synchronized void removeAll() {
        m_list.clear();
        m_hash.clear();
    }

    public synchronized T removeFirst() {
        if (m_list.size() != 0) {
            return removeByPos(0);
        } else {
            return null;
        }
    }

    public synchronized T removeBack() {
        if (m_list.size() != 0) {
            return removeByPos(m_list.size() - 1);
        } else {
            return null;
        }
    }

    public synchronized T removeByPos(int pos) {
        // LinkedList.get throws IndexOutOfBoundsException for a bad position, unlike
        // getByPosition, which logs and returns null.
        PairHolder pair = m_list.get(pos);
        if (pair == null) {
            return null;
        }
        // Goes through remove(key) so the hash and the list stay in step.
        return remove(pair.getKey());
    }

    public synchronized int size() {
        return m_list.size();
    }

    public synchronized T getByPosition(int position) {
        // Out-of-range positions are logged and give null, which can't be told apart from a stored
        // null value.
        if (position >= 0 && position < m_list.size()) {
            return m_list.get(position).getObj();
        } else {
            LogUtils.e("HashList getByPosition pos= " + position + "/ size= " + m_list.size());
            return null;
        }
    }

    public synchronized T getFirst() {
        if (m_list.size() > 0) {
            return m_list.getFirst().getObj();
        }
        return null;
    }

    public synchronized T getBack() {
        if (m_list.size() > 0) {
            return m_list.getLast().getObj();
        }
        return null;
    }

    public synchronized K getFirstKey() {
        if (m_list.size() > 0) {
            return m_list.getFirst().getKey();
        }
        return null;
    }

    public synchronized K getBackKey() {
        if (m_list.size() > 0) {
            return m_list.getLast().getKey();
        }
        return null;
    }

    public synchronized T getByKey(K key) {
        PairHolder pair = m_hash.get(key);
        if (pair == null) {
            return null;
        }
        return pair.getObj();
    }

    public synchronized K getKey(T obj) {
        // Finds the first holder whose value is the same instance (==) as obj, not one that is
        // equal by equals.
        int pos = indexOf(obj);
        if (pos == -1) {
            return null;
        }
        return m_list.get(pos).getKey();
    }

    public synchronized K getKeyByPosition(int pos) {
        if (pos >= 0 && pos < m_list.size()) {
            return m_list.get(pos).getKey();
        } else {
            LogUtils.e("HashList getKeyByPosition pos= " + pos + "/ size= " + m_list.size());
            return null;
        }
    }

    public synchronized boolean containsKey(K key) {
        return m_hash.containsKey(key);
    }

    public synchronized boolean containsObject(T obj) {
        // Compares by identity, so an equal but different object is not found.
        for (PairHolder ih : m_list) {
            if (ih.getObj() == obj) {
                return true;
            }
        }
        return false;
    }

    public synchronized int indexOf(T obj) {
        // index counts holders until a match. If none matches it ends equal to size and becomes
        // -1, so a size of 3 with no match yields index 3 and then -1.
        int index = 0;
        for (PairHolder ih : m_list) {
            if (ih.getObj() == obj) {
                break;
            }
            index++;
        }

        if (index >= m_list.size()) {
            index = -1;
        }

        return index;
    }

    public synchronized int lastIndexOf(T obj) {
        for (int i = m_list.size() - 1; i >= 0; i--) {
            if (m_list.get(i).getObj() == obj) {
                return i;
            }
        }
        return -1;
    }

    public synchronized int indexOfKey(K key) {
        // The position is found through the value. If one value object is stored under several
        // keys, the first position holding it is returned. Use getPositionByKey to match on the
        // key itself.
        return indexOf(getByKey(key));
    }

    public synchronized int lastIndexOfKey(K key) {
        return lastIndexOf(getByKey(key));
    }

    // 以升序重新排序
    public synchronized void sortListByObject(final OnHashListSortByObject<T> _fCallBack) {
        // Only the list is reordered. The hash points at the same holders, so it stays valid.
        // Collections.sort is stable, so entries that compare equal keep their relative order.
        Comparator<PairHolder> cp = new Comparator<PairHolder>() {
            public int compare(PairHolder o1, PairHolder o2) {
                return _fCallBack.compare(o1.getObj(), o2.getObj());
            }
        };
        Collections.sort(m_list, cp);
    }

    // 以升序重新排序
    public synchronized void sortListByKey(final OnHashListSortByKey<K> _fCallBack) {
        // Same as sortListByObject, but the callback compares keys.
        Comparator<PairHolder> cp = new Comparator<PairHolder>() {
            public int compare(PairHolder o1, PairHolder o2) {
                return _fCallBack.compare(o1.getKey(), o2.getKey());
            }
        };
        Collections.sort(m_list, cp);
    }

    public synchronized String getReadableStringForKeyList() {
        // Builds "[k1,k2,k3]" from the keys' toString, or "[]" when the list is empty.
        String content = "";
        if (size() > 0) {
            content = getFirstKey().toString();
            for (int i = 1; i < size(); i++) {
                content = content + "," + getKeyByPosition(i);
            }
        }
        return "[" + content + "]";
    }

    public synchronized int getPositionByKey(K key) {
        // Scans the list with equals on the stored key and returns -1 when the key is absent.
        for (int i = 0; i < m_list.size(); i++) {
            PairHolder ph = m_list.get(i);
            if (ph.getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void traverse(OnTraverseListener<K, T> listener) {
        // Hands each entry's index, key and value to the listener in list order.
        for (int i = 0; i < m_list.size(); i++) {
            PairHolder ph = m_list.get(i);
            listener.onTraverse(i, ph.getKey(), ph.getObj());
        }
    }

    public interface OnTraverseListener<K, T> {
        public void onTraverse(int position, K k, T v);
    }

    /**
     * An inner, non-static class, so it uses the enclosing list's K and T. One instance is shared
     * by the hash and the list for each entry.
     */
    class PairHolder implements Serializable {
        private K m_key = null;
        private T m_obj = null;

        public PairHolder(K key, T obj) {
            m_key = key;
            m_obj = obj;
        }

        public K getKey() {
            return m_key;
        }

        public T getObj() {
            return m_obj;
        }
    }
}
