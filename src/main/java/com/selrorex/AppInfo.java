/*
 * Supplies non-null app and device strings plus the Activity class returned by getMainActivity.
 */
package com.selrorex;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface AppInfo {

    @NonNull
    String getAppName();

    @NonNull
    String getDevice();

    @NonNull
    String getDeviceIdentifier();

    @NonNull
    String getOS();

    @NonNull
    String getVersion();

    @NonNull
    Class<? extends Activity> getMainActivity();
}
