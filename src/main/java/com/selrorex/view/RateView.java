/*
 * Empty interface whose class names the rating screen in onShowView calls.
 */
package com.selrorex.view;

public interface RateView {
}
