/*
 * Settings screen that overrides nothing and keeps all of SettingsTypeFragment's behaviour.
 */
package com.selrorex.app.view;

public final class SettingsTrialFragment extends SettingsTypeFragment {
}
