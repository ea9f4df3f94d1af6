/*
 * Animator listener for collapsing the main fragment's backup section. The content view stays in
 * layout while the animation runs and is removed only when it ends.
 */
package com.beltevia.mlwg3;

import android.animation.Animator;
import android.view.View;

final class BackupCollapseListener implements Animator.AnimatorListener {
    final MainFragment fragment;

    BackupCollapseListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // GONE rather than INVISIBLE frees the section's space. Android also calls onAnimationEnd
        // after a cancel, so a cancelled collapse still hides the content.
        fragment.backupContent.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
