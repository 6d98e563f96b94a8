/*
 * Dialog with the connecting message and a spinner view; a ProgressBar built from a context alone
 * is indeterminate, and no buttons are added.
 */
package com.selrorex.app.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

import com.selrorex.app.R;
import com.selrorex.view.BaseDialog;

public final class ConnectingDialog extends BaseDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setMessage(R.string.connecting)
                .setView(new ProgressBar(getContext()))
                .create();
    }
}
