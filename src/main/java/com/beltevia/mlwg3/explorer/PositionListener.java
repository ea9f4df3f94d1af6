package com.beltevia.mlwg3.explorer;

/**
 * Receives the position assigned to an item view.
 */
public interface PositionListener
{
  void setPosition(int position);
}
