/*
 * Declares one callback, update, which takes no arguments and returns nothing.
 */
package com.beltevia.video.media;

public abstract interface Refreshable
{
  public abstract void update();
}
