/*
 * Supplies a value that RemoteRepository reads afresh each time it builds a request URL.
 */
package com.selrorex.model;

public interface QueryParam<T> {

    T getValue();
}
