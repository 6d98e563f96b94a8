/*
 * Owns the current Config and pushes it to subscribers. It starts from the locally stored config,
 * or from the defaults when none can be read. loadConfig fetches a new config remotely, saves it
 * through the local repository and publishes it with setConfig. The loading flag and loadedMillis
 * are shared between loadConfig and the response callbacks and hold no lock.
 */
package com.selrorex.model.config;

import android.support.annotation.NonNull;

import com.selrorex.model.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ConfigUseCase {

    /**
     * Minimum gap between successful loads for non-forced calls: 3,600,000 ms.
     */
    private static final long RELOAD_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(1);

    private final Config defaults;
    private final ConfigLocalRepository localRepository;
    private final ConfigRemoteRepository remoteRepository;
    private final List<Subscriber> subscribers = new ArrayList<>();
    private Config config;
    private boolean loading;
    /**
     * Stays 0 until the first successful load, so the first non-forced call is not held back by
     * the interval.
     */
    private long loadedMillis;

    public ConfigUseCase(@NonNull Config defaults, @NonNull ConfigLocalRepository localRepository,
                         @NonNull ConfigRemoteRepository remoteRepository) {
        this.defaults = defaults;
        this.localRepository = localRepository;
        this.remoteRepository = remoteRepository;
        Config cached = localRepository.get();
        config = cached != null ? cached : defaults;
    }

    public void subscribe(@NonNull Subscriber subscriber) {
        subscribers.add(subscriber);
        // A new subscriber gets the current config at once, before any reload.
        subscriber.onConfig(config);
    }

    public void unsubscribe(@NonNull Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    @NonNull
    public Config getConfig() {
        return config;
    }

    public void setConfig(@NonNull Config config) {
        this.config = config;
        // Iterating a copy lets a subscriber subscribe or unsubscribe from inside onConfig.
        for (Subscriber subscriber : new ArrayList<>(subscribers)) {
            subscriber.onConfig(config);
        }
    }

    // Returns true when a load starts: always when forced, otherwise when none runs and the last is old.
    public boolean loadConfig(boolean force) {
        // For example, with loadedMillis 1,000,000 and now 2,000,000 the gap is 1,000,000 ms,
        // under 3,600,000, so a non-forced call returns false.
        if (!force && (loading || System.currentTimeMillis() - loadedMillis < RELOAD_INTERVAL_MILLIS)) {
            return false;
        }
        // A forced call skips the loading check, so it can start while another load is still
        // running.
        loading = true;
        // Uses the served domains, falling back to the defaults when the current config has none.
        String[] domains = config.getDomains() != null ? config.getDomains() : defaults.getDomains();
        remoteRepository.load(domains, new ResponseCallback<String>() {
            @Override
            public void onError(@NonNull Throwable throwable) {
                loading = false;
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(@NonNull String json) {
                loading = false;
                // loadedMillis moves forward only for a response that parses. A failed or
                // unparsable load leaves it unchanged, so the next non-forced call may retry at
                // once.
                Config loaded = localRepository.save(json);
                if (loaded != null) {
                    loadedMillis = System.currentTimeMillis();
                    setConfig(loaded);
                }
            }
        });
        return true;
    }

    public interface Subscriber {
        void onConfig(@NonNull Config config);
    }
}
