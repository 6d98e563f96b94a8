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
        // A null code acts as empty, which gives an empty display name when no string matches.
        String country = code != null ? code : "";
        // Locale.ENGLISH keeps the lowercasing the same on any device language.
        int id = resources.getIdentifier("location_" + country.toLowerCase(Locale.ENGLISH), "string",
                resources.getResourcePackageName(R.string.app_name));
        return id != 0 ? resources.getString(id)
                : new Locale("", country).getDisplayCountry(resources.getConfiguration().locale);
    }

    @NonNull
    public static String getLanguageName(@NonNull Resources resources, @NonNull String code) {
        Locale locale = new Locale(code);
        String name = locale.getDisplayLanguage(locale);
        // The name is shown in its own language, for example "fr" gives "français", capitalized to
        // "Français".
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
