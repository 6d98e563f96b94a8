package com.selrorex.crypt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * decrypt must undo encrypt; it passes a null input through as null.
 */
public interface ICrypt {

    @NonNull
    String encrypt(@NonNull String text);

    // null when the text was not encrypted with this key
    @Nullable
    String decrypt(@Nullable String text);
}
