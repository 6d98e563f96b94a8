/*
 * Replaces its placeholder with one fixed value given at construction, the same on every call.
 */
package com.selrorex.model.browser;

import android.support.annotation.NonNull;

public final class SimplePlaceholderUrlConsumer extends PlaceholderUrlConsumer {
    private final String value;

    public SimplePlaceholderUrlConsumer(@NonNull String placeholder, @NonNull String value) {
        super(placeholder);
        this.value = value;
    }

    @NonNull
    @Override
    protected String getData() {
        return value;
    }
}
