/*
 * Provides a device identifier and a plain-text diagnostics block. getDeviceId prefers the system
 * ANDROID_ID. When that is null or empty, it falls back to a random UUID kept in a
 * package-specific preferences file, so later calls return the same value. getAppInfo joins its
 * arguments into labelled lines.
 */
package com.selrorex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.UUID;

public final class AppUtils {

    private static final String KEY_DEVICE_ID = "device_id";

    @NonNull
    public static String getDeviceId(@NonNull Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(deviceId)) {
            // The file name is the package name plus "_device", so it is separate from the app's
            // other preferences.
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_device", Context.MODE_PRIVATE);
            deviceId = preferences.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // apply writes to disk asynchronously, but the in-memory value is visible to the
                // next call in this process at once.
                preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
            }
        }
        return deviceId;
    }

    @NonNull
    public static String getAppInfo(String os, String device, String appName, String version, String deviceId) {
        // Each value follows its label on its own line; a null argument is printed as "null".
        return "OS: " + os
                + "\nDevice: " + device
                + "\nApp: " + appName
                + "\nVersion: " + version
                + "\nDevice ID: " + deviceId;
    }
}
