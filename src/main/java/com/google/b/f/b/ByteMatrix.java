/*
 * Fixed-size byte grid stored row by row; width is the first row's length, so a zero-height matrix
 * reports width 0.
 */
package com.google.b.f.b;

/**
 * A grid of cells, getArray()[y][x], each 0, 1 or -1 for unset.
 */
final class ByteMatrix {
    private final byte[][] cells;

    ByteMatrix(int width, int height) {
        cells = new byte[height][width];
    }

    int getHeight() {
        return cells.length;
    }

    int getWidth() {
        return cells.length == 0 ? 0 : cells[0].length;
    }

    byte[][] getArray() {
        return cells;
    }
}
