package com.selrorex.app;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;

public final class Texts {

    private Texts() {
    }

    /**
     * A "location_<code>" string wins (for codes that are not ISO countries, such as UK or XW);
     * otherwise the country's display name in the current language.
     */
    @NonNull
    public static String getLocationName(@NonNull Resources resources, @Nullable String code) {
        String country = code != null ? code : "";
        String name = getString(resources, "location_", country);
        return name != null ? name : new Locale("", country).getDisplayCountry(resources.getConfiguration().locale);
    }

    /**
     * A "language_<code>" string wins; otherwise the language's name in that language itself.
     */
    @NonNull
    public static String getLanguageName(@NonNull Resources resources, @NonNull String code) {
        String name = getString(resources, "language_", code);
        if (name == null) {
            Locale locale = new Locale(code);
            name = locale.getDisplayLanguage(locale);
            if (!name.isEmpty()) {
                name = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
            }
        }
        return name;
    }

    @Nullable
    private static String getString(@NonNull Resources resources, @NonNull String prefix, @NonNull String code) {
        int id = resources.getIdentifier(prefix + code.toLowerCase(Locale.ENGLISH), "string",
                resources.getResourcePackageName(R.string.app_name));
        return id != 0 ? resources.getString(id) : null;
    }
}
