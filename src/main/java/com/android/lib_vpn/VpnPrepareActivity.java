/*
 * Obtains the user's consent for a VpnService. prepare reports success at once when
 * VpnService.prepare returns null. Otherwise it parks the callback in a static field and starts
 * this activity, which launches the system consent intent and finishes on its result. It then
 * reports prepared on RESULT_OK and interrupted on anything else.
 */
package com.android.lib_vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class VpnPrepareActivity extends Activity {
    private static final String EXTRA_PREPARE_INTENT = "prepare_intent";

    /**
     * One callback at a time: a second prepare before the result replaces the first, which then
     * never hears back.
     */
    private static OnVpnPrepareCallback callback;

    public static void prepare(@NonNull Context context, @NonNull OnVpnPrepareCallback callback) {
        Intent prepareIntent = VpnService.prepare(context);
        if (prepareIntent == null) {
            callback.onVpnPrepared();
        } else {
            VpnPrepareActivity.callback = callback;
            // NEW_TASK is required when context is not an Activity, such as an Application or
            // Service.
            context.startActivity(new Intent(context, VpnPrepareActivity.class)
                    .putExtra(EXTRA_PREPARE_INTENT, prepareIntent)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created activity still gets the result of the system dialog it started before.
        if (savedInstanceState == null) {
            startActivityForResult(getIntent().getParcelableExtra(EXTRA_PREPARE_INTENT), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cleared before the callback runs, so a callback that calls prepare again keeps its new
        // registration.
        OnVpnPrepareCallback callback = VpnPrepareActivity.callback;
        VpnPrepareActivity.callback = null;
        finish();
        // Null when the process was restarted while the system dialog was open.
        if (callback != null) {
            if (RESULT_OK == resultCode) {
                callback.onVpnPrepared();
            } else {
                callback.onVpnInterrupted();
            }
        }
    }
}
