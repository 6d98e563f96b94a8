// Stand-in for android.support.v7.preference.CheckBoxPreference (preference-v7 28): a click toggles it.
package android.support.v7.preference;

public final class CheckBoxPreference extends Preference {
    boolean checked;

    CheckBoxPreference() {
    }

    /**
     * The library also saves it to shared preferences.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        notifyChanged();
    }

    @Override
    void onClick() {
        boolean newValue = !checked;
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }
}
