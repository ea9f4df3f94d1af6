/*
 * One-method callback, so a single override implements it; only an int flag crosses.
 */
package com.beltevia.mlwg3.explorer;

/**
 * Receives the action flag of a tapped menu button.
 */
public interface MenuActionListener
{
  void onMenuAction(int action);
}
