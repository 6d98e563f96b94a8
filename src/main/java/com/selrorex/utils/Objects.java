/*
 * Null-tolerant equality: two nulls are equal, otherwise a.equals(b) decides.
 */
package com.selrorex.utils;

import android.support.annotation.Nullable;

public final class Objects {

    public static boolean equals(@Nullable Object a, @Nullable Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
