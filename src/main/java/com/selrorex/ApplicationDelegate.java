/*
 * Callbacks on the application object, which BootReceiver, ReferrerReceiver, WifiAlertModule and
 * FocusModule reach through the application.
 */
package com.selrorex;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.arch.ViewRouter;

public interface ApplicationDelegate {

    void onActiveViewRouter(@Nullable ViewRouter viewRouter);

    void onBoot();

    void onReferrer(@NonNull String referrer);

    void onWifiConnected();
}
