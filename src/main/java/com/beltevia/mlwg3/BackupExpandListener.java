/*
 * Animator listener for the expand direction of the backup section, paired with
 * BackupCollapseListener. Every callback is empty, so it only holds the fragment and changes no
 * view.
 */
package com.beltevia.mlwg3;

import android.animation.Animator;

final class BackupExpandListener implements Animator.AnimatorListener {
    final MainFragment fragment;

    BackupExpandListener(MainFragment fragment) {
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
