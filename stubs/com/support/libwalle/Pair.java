/*
 * Replacement for the walle payload reader's Pair (the library is not served): two values handed
 * back together; PayloadReader reads the first.
 */
package com.support.libwalle;

final class Pair<A, B> {
    private final A first;
    private final B second;

    Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }
}
