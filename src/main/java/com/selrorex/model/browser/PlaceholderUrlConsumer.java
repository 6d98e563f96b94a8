package com.selrorex.model.browser;

import android.support.annotation.NonNull;

/**
 * Swaps a fixed placeholder in URLs for the data the subclass supplies.
 */
public abstract class PlaceholderUrlConsumer {
    private final String placeholder;

    public PlaceholderUrlConsumer(@NonNull String placeholder) {
        this.placeholder = placeholder;
    }

    // getData is only asked for when the url holds the placeholder.
    @NonNull
    String consume(@NonNull String url) {
        // replace swaps every occurrence of the placeholder, not just the first one.
        return url.contains(placeholder) ? url.replace(placeholder, getData()) : url;
    }

    @NonNull
    protected abstract String getData();
}
