/*
 * Empty interface whose class names the purchase remove-timer screen for routing.
 */
package com.selrorex.view;

public interface RemoveTimerPurchaseView {
}
