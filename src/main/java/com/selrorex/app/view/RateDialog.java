/*
 * Asks the user to rate the app. Later just dismisses, while Rate records Rate.YES, reloads the
 * config with true and opens the app's Play Store page.
 */
package com.selrorex.app.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.model.application.IApplicationUseCase;
import com.selrorex.model.application.Rate;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.view.BaseDialog;

public final class RateDialog extends BaseDialog implements DialogInterface.OnClickListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, this)
                .setNegativeButton(R.string.later, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button has this listener, so every call here is a Rate tap; the rate
        // is stored before the reload starts.
        Provider.get(IApplicationUseCase.class).setRate(Rate.YES);
        // The location rule reads the rate when a config arrives.
        Provider.get(ConfigUseCase.class).loadConfig(true);
        // Uses the running package name, e.g. com.example.app gives ...details?id=com.example.app.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
    }
}
