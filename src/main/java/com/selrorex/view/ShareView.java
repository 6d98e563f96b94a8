/*
 * Empty interface whose class names the share screen in onShowView calls.
 */
package com.selrorex.view;

public interface ShareView {
}
