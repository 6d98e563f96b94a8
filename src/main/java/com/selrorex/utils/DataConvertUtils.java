/*
 * Turns raw config values into typed model values: status names into an Action.Status set, a name
 * into a ShowBehavior, and a network-to-string map into AdProvider objects. A null input gives an
 * empty set, an empty array or the FINISH_ON_CLOSE default, never null.
 */
package com.selrorex.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.ads.AdNetwork;
import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.injection.action.Action;
import com.selrorex.model.injection.action.InterstitialAction;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public final class DataConvertUtils {

    @NonNull
    public static Set<Action.Status> convertActionStatuses(@Nullable String[] statuses) {
        // The EnumSet drops duplicate names and iterates in the enum's declaration order, not the
        // input order.
        Set<Action.Status> set = EnumSet.noneOf(Action.Status.class);
        if (statuses != null) {
            for (String status : statuses) {
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException for a null element, so one bad entry fails the whole
                // conversion.
                set.add(Action.Status.valueOf(status));
            }
        }
        return set;
    }

    @NonNull
    public static InterstitialAction.ShowBehavior convertShowBehavior(@Nullable String showBehavior) {
        // A null name gives FINISH_ON_CLOSE, while an unknown name throws
        // IllegalArgumentException.
        return showBehavior != null
                ? InterstitialAction.ShowBehavior.valueOf(showBehavior)
                : InterstitialAction.ShowBehavior.FINISH_ON_CLOSE;
    }

    @NonNull
    public static AdProvider[] convertAdProviders(@Nullable Map<AdNetwork.Type, String> providers) {
        if (providers == null) {
            return new AdProvider[0];
        }
        // The array is sized from the map and filled in the map's own iteration order.
        AdProvider[] adProviders = new AdProvider[providers.size()];
        int i = 0;
        for (Map.Entry<AdNetwork.Type, String> entry : providers.entrySet()) {
            adProviders[i++] = new AdProvider(entry.getKey(), entry.getValue());
        }
        return adProviders;
    }
}
