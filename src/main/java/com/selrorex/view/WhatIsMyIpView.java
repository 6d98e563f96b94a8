/*
 * Empty interface whose class names the what-is-my-IP screen in onShowView calls.
 */
package com.selrorex.view;

public interface WhatIsMyIpView {
}
