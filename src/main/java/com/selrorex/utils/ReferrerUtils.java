/*
 * Builds a Play Store app link whose referrer parameter carries the device id encrypted with
 * ICrypt. It also decrypts a received referrer back with an ICrypt.
 */
package com.selrorex.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.crypt.ICrypt;

public final class ReferrerUtils {

    // Only a referrer made by getGooglePlayAppUrl decrypts; any other gives null.
    @Nullable
    public static String decryptReferrer(@NonNull ICrypt crypt, @NonNull String referrer) {
        return crypt.decrypt(referrer);
    }

    @NonNull
    public static String getGooglePlayAppUrl(@NonNull Context context, @NonNull ICrypt crypt, @NonNull String deviceId) {
        // appendQueryParameter encodes the encrypted text, so getQueryParameter on the finished
        // link returns it unchanged, which ReferrerTest relies on.
        return Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                .appendQueryParameter("id", context.getPackageName())
                .appendQueryParameter("referrer", crypt.encrypt(deviceId))
                .build()
                .toString();
    }
}
