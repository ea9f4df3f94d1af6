/*
 * Actions a gadget asks its host to perform.
 */
package com.beltevia.mlwg3.view;

public interface GadgetActions
{
  public void openTransfers();
  public void openPlayer();
}
