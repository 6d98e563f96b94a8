/*
 * Shows a confirmation dialog whose Share button opens the share screen through onShowView,
 * inherited from BaseDialog. Cancel has no listener, so it only dismisses the dialog.
 */
package com.selrorex.app.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.selrorex.app.R;
import com.selrorex.view.BaseDialog;
import com.selrorex.view.ShareView;

/**
 * The shared store link carries the device id; an install through it removes the timer.
 */
public final class RemoveTimerReferrerDialog extends BaseDialog implements DialogInterface.OnClickListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.remove_timer)
                .setMessage(R.string.remove_timer_referrer_message)
                .setPositiveButton(R.string.share, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which index is ignored because only the positive button was given this listener; the
        // negative button has null.
        onShowView(ShareView.class);
    }
}
