/*
 * Empty marker interface with no members; its class can serve as a screen key.
 */
package com.selrorex.view;

public interface SettingsView {
}
