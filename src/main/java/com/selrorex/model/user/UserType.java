/*
 * Account tier with static checks that take null.
 */
package com.selrorex.model.user;

import android.support.annotation.Nullable;

public enum UserType {
    FREE,
    TRIAL,
    PREMIUM;

    /**
     * Compared with ==, so a null type gives false instead of throwing.
     */
    public static boolean isFree(@Nullable UserType type) {
        return FREE == type;
    }

    public static boolean isTrial(@Nullable UserType type) {
        return TRIAL == type;
    }

    public static boolean isPremium(@Nullable UserType type) {
        return PREMIUM == type;
    }
}
