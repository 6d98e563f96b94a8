/*
 * Checks the browser popup after launch. It must open the url the backend serves once a delay
 * between 110 s and 120 s has passed, and must not open again when the same config is set a second
 * time within the interval. Openings are read as the ACTION_VIEW intents the app starts.
 */
package com.selrorex.model.browser_popup;

import android.content.Intent;
import android.os.Looper;

import com.selrorex.arch.Provider;
import com.selrorex.model.config.ConfigUseCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BrowserPopupTest extends Phone {

    /**
     * The last ACTION_VIEW intent seen, or null if none has been seen since it was cleared.
     */
    private Intent opened;

    /**
     * Drains every started activity and keeps only the view intents, so other screens started on
     * the way don't hide the popup.
     */
    private void collectOpened() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                opened = intent;
            }
        }
    }

    private void idleFor(long seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
        // Gives background work, such as the popup request to the backend, time to answer before
        // the main looper runs what it posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        collectOpened();
    }

    @Test
    public void popupOpensAfterTheDelayAndNotAgainWithinTheInterval() throws Exception {
        launch();
        idleFor(110);
        assertNull(opened);

        idleFor(10);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                collectOpened();
                return opened != null;
            }
        });
        // The backend builds this url from its own base plus the app name sent as appName.
        assertEquals("http://offers.vpn-speed.example/welcome?app=vpn_speed", opened.getDataString());

        opened = null;
        ConfigUseCase configUseCase = Provider.get(ConfigUseCase.class);
        // Setting the config again re-runs the config handling; the popup must still stay shut
        // through 130 s, because it already opened within the interval.
        configUseCase.setConfig(configUseCase.getConfig());
        idleFor(130);
        assertNull(opened);
    }
}
