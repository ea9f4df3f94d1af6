/*
 * Turns the option chosen in the overwrite prompt into owner.mode, then releases one permit on
 * owner.semaphore; mode is written first so it is set before the permit appears.
 */
package com.beltevia.mlwg3.fileops;

import com.beltevia.mlwg3.dialog.OptionItemListener;

final class OverwriteOptionListener implements OptionItemListener {
    final FileActionManager owner;

    OverwriteOptionListener(FileActionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onChecked(int id) {
        OverwriteMode state = OverwriteMode.NONE;
        // Ids 1 to 4 match the OptionItems built in TransferMessageHandler; any other id leaves
        // NONE.
        switch (id) {
            case 1:
                state = OverwriteMode.OVERWRITE_ONE;
                break;
            case 2:
                state = OverwriteMode.OVERWRITE_ALL;
                break;
            case 3:
                state = OverwriteMode.SKIP_ONE;
                break;
            case 4:
                state = OverwriteMode.SKIP_ALL;
                break;
        }
        owner.mode = state;
        owner.semaphore.release();
    }
}
