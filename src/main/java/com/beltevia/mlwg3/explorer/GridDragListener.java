/*
 * Callback contract with two no-argument events, so an implementer gets no drag distance or
 * position.
 */
package com.beltevia.mlwg3.explorer;

/**
 * Notified of vertical drags on the grid: an upward drag, and a pull down at the top.
 */
public interface GridDragListener {
    void onPullDown();

    void onDragUp();
}
