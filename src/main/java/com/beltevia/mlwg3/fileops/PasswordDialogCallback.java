/*
 * Delivers the password dialog's answer to CredentialAwareFactory.accept: a result stores the
 * password, a cancel sets cancelled, and either path then releases passwordLatch once, after
 * writing the field accept reads.
 */
package com.beltevia.mlwg3.fileops;

import com.beltevia.mlwg3.dialog.DialogCallback;

final class PasswordDialogCallback implements DialogCallback {
    final PasswordDialogHandler handler;

    PasswordDialogCallback(PasswordDialogHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onCancel() {
        handler.owner.cancelled = true;
        handler.owner.passwordLatch.release();
    }

    @Override
    public final void onResult(Object value) {
        handler.owner.password = (String) value;
        handler.owner.passwordLatch.release();
    }
}
