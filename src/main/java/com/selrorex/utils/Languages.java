/*
 * Locale helpers. getSystem returns the device's default language if it is among the supported
 * ones and the fallback otherwise. updateContext returns a new context whose resources use the
 * given language.
 */
package com.selrorex.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import java.util.Locale;

public final class Languages {

    @NonNull
    public static String getSystem(@NonNull String[] languages, @NonNull String fallback) {
        String system = Locale.getDefault().getLanguage();
        for (String language : languages) {
            // Exact match on the language code; for example, default "de" with {"en","de"} gives
            // "de", and with {"en"} gives the fallback.
            if (system.equals(language)) {
                return system;
            }
        }
        return fallback;
    }

    @NonNull
    public static Context updateContext(@NonNull Context context, @NonNull String language) {
        // A copy is changed, so the original context's configuration stays as it was.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }
}
