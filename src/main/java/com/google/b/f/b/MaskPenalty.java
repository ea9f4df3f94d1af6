/*
 * Scores a matrix of 0, 1 and -1 cells with two static penalties, each scanning every row and
 * every column: 40 points per finder-like pattern, and a cost per long run of equal cells. Only
 * cells equal to 1 count as dark, so -1 cells count as light in the side checks.
 */
package com.google.b.f.b;

final class MaskPenalty {
    /**
     * True when no cell in column, from row start up to but not including end, equals 1. The
     * range is clipped to the array, so an empty or off-grid range gives true.
     */
    private static boolean isLightColumn(byte[][] array, int column, int start, int end) {
        // Clipping lets callers pass y - 4 or y + 11 unchecked: start -2 and end 2 test only rows
        // 0 and 1.
        int startIndex = Math.max(start, 0);
        int endIndex = Math.min(end, array.length);
        int index = startIndex;
        while (index < endIndex) {
            if (array[index][column] == 1) {
                return false;
            }
            ++index;
        }
        return true;
    }

    /**
     * The same test along a single row.
     */
    private static boolean isLightRow(byte[] row, int start, int end) {
        // Clipped the same way as isLightColumn, but against the row length.
        int startIndex = Math.max(start, 0);
        int endIndex = Math.min(end, row.length);
        int index = startIndex;
        while (index < endIndex) {
            if (row[index] == 1) {
                return false;
            }
            ++index;
        }
        return true;
    }

    // Counts 1:1:3:1:1 finder-like patterns with a light area on either side, per row and per column.
    static int finderPatternPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int count = 0;
        // Every cell is tried as the left or top end of a pattern; in a 21 by 21 matrix the row
        // test runs for x 0 to 14 only, as x + 6 must stay inside.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] row = array[y];
                // A match needs four cells free of 1 on at least one side; near an edge only the
                // cells inside the grid count.
                if (x + 6 < width && row[x] == 1 && row[x + 1] == 0 && row[x + 2] == 1 && row[x + 3] == 1
                        && row[x + 4] == 1 && row[x + 5] == 0 && row[x + 6] == 1
                        && (isLightRow(row, x - 4, x) || isLightRow(row, x + 7, x + 11))) {
                    count++;
                }
                // The column test is the row test turned downward from the same cell, so one cell
                // can add 40 twice.
                if (y + 6 < height && array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1
                        && array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0
                        && array[y + 6][x] == 1
                        && (isLightColumn(array, x, y - 4, y) || isLightColumn(array, x, y + 7, y + 11))) {
                    count++;
                }
            }
        }
        // Each match costs 40: two row matches and one column match give 120.
        return count * 40;
    }

    /**
     * Rows and columns share one loop; the flag only swaps which index names the line and which
     * the position within it.
     */
    static int runPenalty(ByteMatrix matrix) {
        return MaskPenalty.runPenalty(matrix, true) + MaskPenalty.runPenalty(matrix, false);
    }

    // Penalizes runs of five or more equal cells along rows or columns.
    private static int runPenalty(ByteMatrix matrix, boolean isHorizontal) {
        int outerLimit = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int innerLimit = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] array = matrix.getArray();
        int penalty = 0;
        for (int i = 0; i < outerLimit; i++) {
            // -1 makes the first cell open a new run unless a cell holds -1.
            byte previous = -1;
            int runLength = 0;
            for (int j = 0; j < innerLimit; j++) {
                byte cell;
                if (isHorizontal) {
                    cell = array[i][j];
                } else {
                    cell = array[j][i];
                }
                // Example row 1 1 1 1 1 1 0: the run reaches 6, the 0 closes it for 4 points, and
                // that 0 opens a run of 1, scored at the end only if it grows to 5.
                if (cell == previous) {
                    runLength++;
                } else {
                    if (runLength >= 5) {
                        // A run of n cells costs n - 2: five cost 3, seven cost 5.
                        penalty += runLength - 5 + 3;
                    }
                    // Starting at 1 counts the cell that opened the new run.
                    runLength = 1;
                    previous = cell;
                }
            }
            // The run touching the end of the line is never closed inside the loop, so it is
            // scored here.
            if (runLength >= 5) {
                penalty += runLength - 5 + 3;
            }
        }
        return penalty;
    }
}
