/*
 * Calls onBoot on the application for every broadcast received; the application must implement
 * ApplicationDelegate.
 */
package com.selrorex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((ApplicationDelegate) context.getApplicationContext()).onBoot();
    }
}
