/*
 * Forwards the broadcast's "referrer" string extra to the application's onReferrer and ignores
 * broadcasts that lack it.
 */
package com.selrorex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            ((ApplicationDelegate) context.getApplicationContext()).onReferrer(referrer);
        }
    }
}
