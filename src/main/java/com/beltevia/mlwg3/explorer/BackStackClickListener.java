/*
 * Unwinds the fragment back stack from the newest entry to the oldest. It skips explorer pages
 * whose fileType carries flag 2, so Back lands on the first page that lacks the flag.
 */
package com.beltevia.mlwg3.explorer;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.BackStackEntry;
import android.view.View;

import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.view.BaseFragment;

class BackStackClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    BackStackClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentManager mgr = this.fragment.getFragmentManager();
        // Starts at the newest entry; on an empty stack the index is -1, the loop is skipped and
        // the inclusive pop below runs.
        int index = mgr.getBackStackEntryCount() - 1;
        // pop back to the newest entry that is not an explorer page flagged with 2
        while (index >= 0) {
            BackStackEntry backStackEntry = this.fragment.getFragmentManager().getBackStackEntryAt(index);
            // Fragments are found by the entry's name, so each entry must be named after its
            // fragment's tag; a failed lookup is not an explorer and is popped to.
            BaseFragment fragment = (BaseFragment) mgr.findFragmentByTag(backStackEntry.getName());
            if (fragment instanceof FileExplorerFragment) {
                if (!FileUtils.hasFlag(((FileExplorerFragment) fragment).fileType, 2)) {
                    // Flag 0 removes every entry above the named one and leaves it on top; e.g.
                    // for A, B(flag 2), C(flag 2), C and B are skipped and the stack returns to A.
                    mgr.popBackStack(backStackEntry.getName(), 0);
                    return;
                }
                index--;
            } else {
                mgr.popBackStack(backStackEntry.getName(), 0);
                return;
            }
        }
        // Every entry was a flagged explorer, so the whole stack is popped.
        mgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
