/*
 * Callback for the share-option dialog. The result is a List whose first element is an OptionItem,
 * and that item's itemId picks the action passed with the stored uri to FileActionManager.open. A
 * cancel does nothing, so open is not called.
 */
package com.beltevia.mlwg3.fileops;

import android.net.Uri;

import com.beltevia.mlwg3.dialog.DialogCallback;
import com.beltevia.mlwg3.dialog.OptionItem;

import java.util.List;

/**
 * Turns the chosen share option into an action and opens the uri with it.
 */
final class ShareChoiceCallback implements DialogCallback {
    final FileActionManager outer;
    final Uri uri;

    ShareChoiceCallback(FileActionManager outer, Uri uri) {
        this.outer = outer;
        this.uri = uri;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(Object value) {
        List selected = (List) value;
        // Only the first selected item is used; an empty list throws.
        OptionItem selectedItem = (OptionItem) selected.get(0);
        // Ids other than 2, 3 and 4, including 1, keep the default action.
        int action = ActionType.OPEN;
        // The three checks run independently, but the ids differ, so at most one of them matches;
        // for example, itemId 3 sets action to 3 and open(uri, 3) runs.
        if (selectedItem.itemId == ActionType.EMAIL) action = ActionType.EMAIL;
        if (selectedItem.itemId == ActionType.FACEBOOK) action = ActionType.FACEBOOK;
        if (selectedItem.itemId == ActionType.TWITTER) action = ActionType.TWITTER;
        outer.open(uri, action);
    }
}
