/*
 * Settings screen that turns on the default location setting by returning true.
 */
package com.selrorex.app.view;

public final class SettingsPremiumFragment extends SettingsTypeFragment {

    @Override
    protected boolean isDefaultLocationVisible() {
        return true;
    }
}
