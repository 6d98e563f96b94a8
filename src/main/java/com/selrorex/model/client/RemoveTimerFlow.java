/*
 * Lists the three flows by which the timer can be removed.
 */
package com.selrorex.model.client;

public enum RemoveTimerFlow {
    REFERRER,
    PURCHASE,
    PREMIUM
}
