/*
 * Holds the result type shared by block injections and their callbacks.
 */
package com.selrorex.model.injection;

public interface Injection {

    enum Result {
        SUCCESS,
        FAILURE
    }
}
