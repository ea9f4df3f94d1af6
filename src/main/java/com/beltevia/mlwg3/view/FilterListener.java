/*
 * Callback told whether a filter is now selected.
 */
package com.beltevia.mlwg3.view;

public interface FilterListener
{
  public void onFilterChanged(boolean selected);
}
