/*
 * Looks up a string by its resource field name through reflection on a class of static int ids,
 * then reads the text through the Context it holds.
 */
package com.selrorex.model.localization;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class LocalizationResources {

    private final Class<?> stringsClass;
    private Context context;

    public LocalizationResources(@NonNull Context context, @NonNull Class<?> stringsClass) {
        this.context = context;
        this.stringsClass = stringsClass;
    }

    /**
     * Swapping the Context changes which configuration later lookups read from, without rebuilding
     * the field map.
     */
    void setContext(@NonNull Context context) {
        this.context = context;
    }

    @Nullable
    String getString(@NonNull String resName) {
        try {
            // getField sees public fields only. getInt(null) reads the static id value.
            return context.getString(stringsClass.getField(resName).getInt(null));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // An unknown name yields null, so the caller can fall back or show nothing.
            return null;
        }
    }
}
