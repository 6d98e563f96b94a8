/*
 * Empty interface whose class names the referrer remove-timer screen for routing.
 */
package com.selrorex.view;

public interface RemoveTimerReferrerView {
}
