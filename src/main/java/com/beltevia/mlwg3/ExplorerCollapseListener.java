/*
 * Animator listener for collapsing the main fragment's explorer section. The content stays laid
 * out during the animation and is removed from layout when it ends.
 */
package com.beltevia.mlwg3;

import android.animation.Animator;
import android.view.View;

final class ExplorerCollapseListener implements Animator.AnimatorListener {
    final MainFragment fragment;

    ExplorerCollapseListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after a cancel too, so an interrupted collapse still leaves
        // the explorer content GONE.
        fragment.explorerContent.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
