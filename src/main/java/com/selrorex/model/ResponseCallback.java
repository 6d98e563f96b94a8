/*
 * Receives the outcome of an asynchronous request: either the cause of a failure or a non-null
 * result.
 */
package com.selrorex.model;

import android.support.annotation.NonNull;

public interface ResponseCallback<T> {

    void onError(@NonNull Throwable throwable);

    void onSuccess(@NonNull T result);
}
