/*
 * Resolves localized strings by preferring a downloaded map for the current language over the
 * app's built-in resources. setLanguage first puts in the copy cached in preferences, then asks
 * the API for a fresh map. A successful response is always cached, but it replaces the in-memory
 * map only if the language has not changed since the request.
 */
package com.selrorex.model.localization;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.ApiLocalizationRepository;
import com.selrorex.model.ResponseCallback;
import com.selrorex.utils.Objects;

import java.util.Map;

public final class LocalizationUseCase {

    private final LocalizationResources resources;
    private final ApiLocalizationRepository apiRepository;
    private final SharedPreferencesRepository preferencesRepository;
    @Nullable
    private String language;
    @Nullable
    private Map<String, String> strings;

    public LocalizationUseCase(@NonNull LocalizationResources resources, @NonNull ApiLocalizationRepository apiRepository,
                               @NonNull SharedPreferencesRepository preferencesRepository) {
        this.resources = resources;
        this.apiRepository = apiRepository;
        this.preferencesRepository = preferencesRepository;
    }

    public String getString(@NonNull String resName) {
        // A key missing from the map, or no map at all, falls through to the resource lookup. A
        // key missing from both gives null.
        String string = strings != null ? strings.get(resName) : null;
        return string != null ? string : resources.getString(resName);
    }

    public void updateResourcesContext(@NonNull Context context) {
        resources.setContext(context);
    }

    public void setLanguage(@Nullable final String language) {
        this.language = language;
        // A null language drops the map, so every lookup goes straight to the resources.
        if (language == null) {
            strings = null;
            return;
        }
        // The cache can be null when no download has ever succeeded for this language. Resources
        // serve until one does.
        strings = preferencesRepository.getStrings(language);
        apiRepository.load(language, new ResponseCallback<Map<String, String>>() {
            @Override
            public void onError(@NonNull Throwable throwable) {
                // On failure the cached map, if any, stays in use.
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(@NonNull Map<String, String> loaded) {
                preferencesRepository.setStrings(language, loaded);
                // Stops a late answer from overwriting newer strings. For example, after
                // setLanguage("de") then setLanguage("fr"), a "de" response that arrives second is
                // saved under "de" but not applied.
                if (Objects.equals(LocalizationUseCase.this.language, language)) {
                    strings = loaded;
                }
            }
        });
    }
}
