package com.google.b.f.b;

/**
 * A grid of cells, c()[y][x], each 0, 1 or -1 for unset; a() is the height and b() the width.
 */
final class b {
    private final byte[][] cells;

    b(int width, int height) {
        cells = new byte[height][width];
    }

    int a() {
        return cells.length;
    }

    int b() {
        return cells.length == 0 ? 0 : cells[0].length;
    }

    byte[][] c() {
        return cells;
    }
}
