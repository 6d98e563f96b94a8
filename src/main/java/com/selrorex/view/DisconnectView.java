/*
 * Empty interface whose class names the disconnect screen in onShowView calls.
 */
package com.selrorex.view;

public interface DisconnectView {
}
