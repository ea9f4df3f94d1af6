/*
 * Pair of byte arrays in final fields; nothing is copied, so writes to either array after
 * construction show through the accessors.
 */
package com.google.b.f.b;

/**
 * Stores both arrays by reference; the accessors return those same arrays.
 */
final class BytePair {
    private final byte[] first;
    private final byte[] second;

    BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    public final byte[] first() {
        return this.first;
    }

    public final byte[] second() {
        return this.second;
    }
}
