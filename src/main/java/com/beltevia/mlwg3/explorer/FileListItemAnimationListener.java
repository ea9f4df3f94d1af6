/*
 * Tracks swipe animations on a list item view: swiping is true while an animation runs and false
 * once any animation ends.
 */
package com.beltevia.mlwg3.explorer;

import android.view.animation.Animation;

final class FileListItemAnimationListener implements Animation.AnimationListener
{
  final FileListItemView view;

  FileListItemAnimationListener(FileListItemView view)
  {
    this.view = view;
  }

  @Override
  public final void onAnimationEnd(Animation animation)
  {
    // Only the content's own animation is cleared and triggers a layout; other animations just
    // reset swiping.
    if (view.content.getAnimation() == animation)
    {
      view.content.clearAnimation();
      view.markForLayout();
    }

    view.swiping = false;
  }

  @Override
  public final void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public final void onAnimationStart(Animation animation)
  {
    view.swiping = true;
  }
}
