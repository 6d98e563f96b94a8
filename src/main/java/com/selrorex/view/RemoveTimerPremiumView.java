/*
 * Empty interface whose class names the premium remove-timer screen for routing.
 */
package com.selrorex.view;

public interface RemoveTimerPremiumView {
}
