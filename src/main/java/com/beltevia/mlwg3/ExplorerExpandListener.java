/*
 * Animator listener for the explorer section's expand direction, paired with
 * ExplorerCollapseListener. All four callbacks are empty, so no view changes when it fires.
 */
package com.beltevia.mlwg3;

import android.animation.Animator;

final class ExplorerExpandListener implements Animator.AnimatorListener {
    final MainFragment fragment;

    ExplorerExpandListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
