/*
 * Language setting that stores the code as raw text. The list of offered languages is held in
 * memory and passed along to subscribers.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class LanguageUseCase extends SettingUseCase<LanguageUseCase.Subscriber> {

    @Nullable
    private String[] languages;

    public LanguageUseCase(@NonNull SettingsRepository repository, @Nullable String[] languages, @Nullable String language) {
        // With a null default, getLanguage returns null until a value is stored.
        super(repository, "language", language);
        this.languages = languages;
    }

    /**
     * No subscriber is called here. The new list reaches them on the next change or subscribe.
     */
    public void setLanguages(@Nullable String[] languages) {
        this.languages = languages;
    }

    @Nullable
    public String getLanguage() {
        return getValue();
    }

    public void setLanguage(@Nullable String language, boolean byUser) {
        setValue(language, byUser);
    }

    @Override
    void call(@NonNull Subscriber subscriber, boolean byUser) {
        subscriber.onLanguage(languages, getLanguage(), byUser);
    }

    public interface Subscriber {
        void onLanguage(@Nullable String[] languages, @Nullable String language, boolean byUser);
    }
}
