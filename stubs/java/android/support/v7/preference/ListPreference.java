// Stand-in for android.support.v7.preference.ListPreference (preference-v7 28): a click opens a single-choice dialog.
package android.support.v7.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class ListPreference extends Preference {
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String value;

    ListPreference() {
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    /**
     * The library also saves the value to shared preferences; this stub keeps it only in memory.
     */
    public void setValue(String value) {
        this.value = value;
        notifyChanged();
    }

    @Override
    void onClick() {
        int checked = -1;
        for (int i = 0; entryValues != null && i < entryValues.length; i++) {
            if (entryValues[i].toString().equals(value)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(title)
                .setSingleChoiceItems(entries, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String newValue = entryValues[which].toString();
                        if (callChangeListener(newValue)) {
                            setValue(newValue);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
