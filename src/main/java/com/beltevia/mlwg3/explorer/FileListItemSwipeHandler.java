/*
 * Moves a list item's content and its menu bar as a swipe goes on, taking the touch position from
 * arg1 and arg2. Message 256 lays both out by the horizontal distance from downX. Message 257 ends
 * the swipe and either animates the menu open or closes it.
 */
package com.beltevia.mlwg3.explorer;

import android.os.Handler;
import android.os.Message;

import com.beltevia.mlwg3.view.TranslateAnim;

final class FileListItemSwipeHandler extends Handler
{
  final FileListItemView view;

  FileListItemSwipeHandler(FileListItemView view)
  {
    this.view = view;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    if (view.menu != null)
    {
      boolean cancle = true;
      int x = msg.arg1;
      int y = msg.arg2;
      int vw = view.getWidth();
      int vh = view.getHeight();
      int diffX = x - view.downX;

      if (msg.what == 256)
      {
        // A rightward drag snaps back: the content fills the view and the bar sits just past the
        // right edge.
        if (diffX > 0)
        {
          view.content.layout(0, 0, vw, vh);
          view.menu.layoutBar(vw, vw + view.menu.menuWidth, vh);
        }
        else
        {
          diffX = -diffX;
          // The leftward shift is capped at menuWidth, e.g. a 300 px drag with menuWidth 200
          // shifts by 200.
          diffX = diffX > view.menu.menuWidth ? view.menu.menuWidth : diffX;
          view.content.layout(-diffX, 0, vw - diffX, vh);
          view.menu.layoutBar(vw - diffX, vw - diffX + view.menu.menuWidth, vh);
        }
      }

      if (msg.what == 257)
      {
        int shift = -diffX;
        shift = shift > view.menu.menuWidth ? view.menu.menuWidth : shift;

        // The menu opens only when the leftward drag is longer than the view height; any shorter
        // drag closes it.
        if (-diffX > vh)
        {
          cancle = false;
          // Each animation starts from the part still hidden, menuWidth - shift.
          TranslateAnim aminMenu = new TranslateAnim(-(view.menu.menuWidth - shift));
          aminMenu.fromX = vw - view.menu.menuWidth;
          aminMenu.fromY = vw;
          aminMenu.toX = 0;
          aminMenu.toY = vh;
          aminMenu.targetView = view.menu.buttonBar;
          aminMenu.setDuration(300);
          aminMenu.setAnimationListener(view);
          view.menu.buttonBar.clearAnimation();
          view.menu.buttonBar.startAnimation(aminMenu);

          TranslateAnim aminContent = new TranslateAnim(-(view.menu.menuWidth - shift));
          aminContent.fromX = -view.menu.menuWidth;
          aminContent.fromY = vw - view.menu.menuWidth;
          aminContent.toX = 0;
          aminContent.toY = vh;
          aminContent.targetView = view.content;
          aminContent.setDuration(300);
          aminContent.setAnimationListener(view);
          view.content.clearAnimation();
          view.content.startAnimation(aminContent);
        }

        if (cancle)
        {
          view.closeMenu();
        }
      }
    }
  }
}
