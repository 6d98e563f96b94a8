/*
 * The raw config JSON is encrypted and stored under a single preferences key. get() decrypts and
 * parses it again on every call, so no parsed object is cached here. save() parses first and
 * writes only when parsing succeeds, so an unusable download leaves the earlier stored copy in
 * place. One static Gson carries two deserializers that pick a concrete subclass from each
 * object's "type" member. Gson could not instantiate the abstract InjectionData and ActionData
 * without them.
 */
package com.selrorex.model.config;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.selrorex.crypt.Crypt;
import com.selrorex.model.config.injection.BlockInjectionData;
import com.selrorex.model.config.injection.InjectionData;
import com.selrorex.model.config.injection.TimerInjectionData;
import com.selrorex.model.config.injection.action.ActionData;
import com.selrorex.model.config.injection.action.BrowserActionData;
import com.selrorex.model.config.injection.action.InterstitialActionData;
import com.selrorex.model.config.injection.action.RewardedVideoActionData;

import java.lang.reflect.Type;

// Keeps the served config JSON (encrypted) and turns JSON into a Config.
public final class ConfigLocalRepository {

    private static final String KEY_CONFIG = "config";

    /**
     * Shared by get and save. Both adapters read "type" and then delegate back to the context with
     * the concrete class. Nested actions, for example inside a TimerInjectionTaskData, therefore
     * pass through the same adapters.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(InjectionData.class, new JsonDeserializer<InjectionData>() {
                @Override
                public InjectionData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    // A missing "type" yields null, which matches no branch and reaches the
                    // exception below.
                    String type = typeOf(json);
                    if ("block".equals(type)) {
                        return context.deserialize(json, BlockInjectionData.class);
                    } else if ("timer".equals(type)) {
                        return context.deserialize(json, TimerInjectionData.class);
                    }
                    // The exception leaves fromJson and parse turns it into a null config. A
                    // single unknown injection type therefore rejects the whole config.
                    throw new JsonParseException("Unknown injection type " + type);
                }
            })
            .registerTypeAdapter(ActionData.class, new JsonDeserializer<ActionData>() {
                @Override
                public ActionData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    // For example, an object with "type" "rewarded_video" becomes a
                    // RewardedVideoActionData.
                    String type = typeOf(json);
                    if ("interstitial".equals(type)) {
                        return context.deserialize(json, InterstitialActionData.class);
                    } else if ("rewarded_video".equals(type)) {
                        return context.deserialize(json, RewardedVideoActionData.class);
                    } else if ("browser".equals(type)) {
                        return context.deserialize(json, BrowserActionData.class);
                    }
                    throw new JsonParseException("Unknown action type " + type);
                }
            })
            .create();

    private final Crypt crypt;
    private final SharedPreferences preferences;

    public ConfigLocalRepository(@NonNull Crypt crypt, @NonNull SharedPreferences preferences) {
        this.crypt = crypt;
        this.preferences = preferences;
    }

    @Nullable
    public Config get() {
        // When nothing is stored, the default null is what reaches decrypt. get returns null when
        // decrypt yields null or parse yields no config.
        String json = crypt.decrypt(preferences.getString(KEY_CONFIG, null));
        return json != null ? parse(json) : null;
    }

    // Stores the JSON only when it makes a config.
    @Nullable
    public Config save(@NonNull String json) {
        // Parsing before writing means the stored text is one that has already produced the
        // returned config.
        Config config = parse(json);
        if (config != null) {
            // The stored value is the original JSON text, encrypted, not a serialized copy of the
            // parsed object. apply() writes asynchronously.
            preferences.edit().putString(KEY_CONFIG, crypt.encrypt(json)).apply();
        }
        return config;
    }

    @Nullable
    private static Config parse(@NonNull String json) {
        try {
            // fromJson can also return null, for example for an empty string, and callers treat
            // that the same as a parse failure.
            return GSON.fromJson(json, Config.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    private static String typeOf(@NonNull JsonElement json) {
        // Reads "type" as a string from an object element.
        JsonElement type = json.getAsJsonObject().get("type");
        return type != null ? type.getAsString() : null;
    }
}
