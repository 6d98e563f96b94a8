// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics 11.0.4): logs events instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private final Map<String, String> userProperties = new HashMap<>();

    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }

    public static final class Event {
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Here a null value is stored and logged as null, while Firebase removes the property instead;
     * Firebase also limits name and value lengths, which this stub does not check.
     */
    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FA", "event " + name + " " + params + " user " + userProperties);
    }
}
