/*
 * Passes the clicked menu item's tag, which must be an Integer, to the menu as the action index.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

final class FileMenuItemClickListener implements View.OnClickListener
{
  final FileMenu menu;

  FileMenuItemClickListener(FileMenu menu)
  {
    this.menu = menu;
  }

  @Override
  public final void onClick(View view)
  {
    int index = (Integer) view.getTag();
    menu.notifyAction(index);
  }
}
