package com.google.b.f.b;

/**
 * Stores both arrays by reference; the accessors return those same arrays.
 */
final class a {
    private final byte[] a;
    private final byte[] b;

    a(byte[] value1, byte[] value2) {
        this.a = value1;
        this.b = value2;
    }

    public final byte[] a() {
        return this.a;
    }

    public final byte[] b() {
        return this.b;
    }
}
