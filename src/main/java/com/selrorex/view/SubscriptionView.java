/*
 * Empty interface whose class names the subscription screen; the product id travels as an
 * argument.
 */
package com.selrorex.view;

public interface SubscriptionView {
}
