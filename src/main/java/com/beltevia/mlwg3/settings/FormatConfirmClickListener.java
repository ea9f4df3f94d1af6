/*
 * Handles a click by showing an info dialog that asks whether to format the device, with
 * cancelHidden cleared. The dialog's listener is a FormatConfirmCallback holding this listener,
 * and through it the callback reaches the fragment to start the format.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;

final class FormatConfirmClickListener implements View.OnClickListener {

    final SystemInfoFragment fragment;

    FormatConfirmClickListener(final SystemInfoFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onClick(final View v) {
        final int messageId = R.string.are_you_sure_to_format_mlw_pro;

        final int titleId = R.string.format_mlw_pro;

        final MessageDialog dialog = MessageDialog.createInfo(messageId,
                titleId);

        dialog.cancelHidden = false;

        dialog.setListener(new FormatConfirmCallback(this));

        dialog.show(this.fragment.getFragmentManager(), "MessageDialog");
    }
}
