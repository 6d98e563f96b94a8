// Stand-in for android.support.v7.preference.Preference (preference-v7 28): one row of PreferenceFragmentCompat.
package android.support.v7.preference;

public class Preference {
    PreferenceFragmentCompat fragment;
    String key;
    CharSequence title;
    CharSequence summary;
    boolean enabled = true;
    boolean visible = true;
    private OnPreferenceChangeListener changeListener;
    private OnPreferenceClickListener clickListener;

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    Preference() {
    }

    public String getKey() {
        return key;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        notifyChanged();
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
        notifyChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyChanged();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyChanged();
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        changeListener = listener;
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        clickListener = listener;
    }

    void performClick() {
        if (enabled) {
            onClick();
            if (clickListener != null) {
                // The listener's return value is ignored here. The library stops on true, and
                // otherwise passes the click on to the fragment or starts the preference's intent.
                clickListener.onPreferenceClick(this);
            }
        }
    }

    void onClick() {
    }

    // A new value is kept only when the change listener accepts it.
    boolean callChangeListener(Object newValue) {
        return changeListener == null || changeListener.onPreferenceChange(this, newValue);
    }

    void notifyChanged() {
        if (fragment != null) {
            fragment.refresh();
        }
    }
}
