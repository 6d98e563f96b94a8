/*
 * Switches the app language through LanguageUseCase and reads "share_text" from
 * LocalizationUseCase. German must come from the backend's strings. French, which the backend
 * lacks, must fall back to the app resource. Switching back to German must answer from the cache
 * before any request completes.
 */
package com.selrorex.model.localization;

import android.os.Looper;

import com.selrorex.app.R;
import com.selrorex.app.view.MainActivity;
import com.selrorex.arch.Provider;
import com.selrorex.model.settings.LanguageUseCase;

import org.junit.Test;

import java.util.concurrent.Callable;

import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocalizationTest extends Phone {

    private static final String GERMAN = "Ich surfe sicher mit VPN Speed, einem schnellen kostenlosen VPN. Hier herunterladen:";

    @Test
    public void stringsOfChosenLanguageAreServedCachedAndFallBackToResources() throws Exception {
        MainActivity activity = launch();
        LanguageUseCase language = Provider.get(LanguageUseCase.class);
        final LocalizationUseCase localization = Provider.get(LocalizationUseCase.class);

        language.setLanguage("de", true);
        // Polled until the German strings fetched from the backend have been applied.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GERMAN.equals(localization.getString("share_text"));
            }
        });

        // The backend has no strings for French.
        language.setLanguage("fr", true);
        // Lets the failed request for French come back and post its result before the looper runs
        // it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.share_text), localization.getString("share_text"));

        // Before the backend answers again, the cached German strings are used.
        language.setLanguage("de", true);
        // Checked with no idling or waiting, so the value can only come from strings kept from the
        // earlier German load.
        assertEquals(GERMAN, localization.getString("share_text"));
    }
}
