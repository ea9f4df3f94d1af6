/*
 * Shows the password prompt on this handler's looper thread: on message 0x1001 it opens a
 * SingleInputDialog over the current activity, with a PasswordDialogCallback to return the answer.
 */
package com.beltevia.mlwg3.fileops;

import android.os.Handler;
import android.os.Message;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.dialog.SingleInputDialog;

final class PasswordDialogHandler extends Handler {
    final CredentialAwareFactory owner;

    PasswordDialogHandler(CredentialAwareFactory owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            // 0x1001 equals 4097, the code CredentialAwareFactory.accept sends before blocking;
            // every other code is ignored.
            case 0x1001:
                SingleInputDialog dialog = new SingleInputDialog();
                dialog.iconRes = R.drawable.icon_warning;
                dialog.title = BackupSettings.getString(R.string.network_share);
                dialog.message = BackupSettings.getString(R.string.please_enter_password_to_access_mlw);
                dialog.passwordVisible = true;
                dialog.setListener(new PasswordDialogCallback(this));
                dialog.show(BackupSettings.getApp().getCurrentActivity().getSupportFragmentManager(), "SingleInputDialog");
                break;
        }
    }
}
