// Stand-in for android.support.v7.preference.PreferenceFragmentCompat (preference-v7 28): a scrolling list of preference rows.
package android.support.v7.preference;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceFragmentCompat extends Fragment {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final List<Preference> preferences = new ArrayList<>();
    private LinearLayout list;

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The library passes the root key taken from the fragment's arguments; this stub always
        // passes null.
        onCreatePreferences(savedInstanceState, null);
    }

    // Reads the PreferenceScreen's Preference, CheckBoxPreference and ListPreference tags.
    public void addPreferencesFromResource(int preferencesResId) {
        XmlResourceParser parser = getResources().getXml(preferencesResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                Preference preference;
                if ("CheckBoxPreference".equals(parser.getName())) {
                    preference = new CheckBoxPreference();
                } else if ("ListPreference".equals(parser.getName())) {
                    preference = new ListPreference();
                } else if ("Preference".equals(parser.getName())) {
                    preference = new Preference();
                } else {
                    // Unlike the library, other tags, such as categories or nested screens, are
                    // skipped and get no row.
                    continue;
                }
                // Only key and title are read. Unlike the library, this stub loads no summary,
                // default value, entries or saved value from shared preferences.
                preference.key = parser.getAttributeValue(ANDROID, "key");
                int titleId = parser.getAttributeResourceValue(ANDROID, "title", 0);
                preference.title = titleId != 0 ? getText(titleId) : parser.getAttributeValue(ANDROID, "title");
                preference.fragment = this;
                preferences.add(preference);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the preferences resource", e);
        } finally {
            parser.close();
        }
        refresh();
    }

    public Preference findPreference(CharSequence key) {
        for (Preference preference : preferences) {
            if (key.toString().equals(preference.key)) {
                return preference;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The library shows its rows in a RecyclerView; this stub builds a plain ScrollView of
        // rows, and every change rebuilds all of them.
        ScrollView scrollView = new ScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        refresh();
        return scrollView;
    }

    // Rebuilds every row; each row is tagged with its preference's key.
    void refresh() {
        if (list == null) {
            return;
        }
        list.removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (final Preference preference : preferences) {
            if (!preference.visible) {
                continue;
            }
            LinearLayout row = new LinearLayout(getContext());
            row.setTag(preference.key);
            row.setPadding(padding, padding, padding, padding);
            row.setAlpha(preference.enabled ? 1f : 0.4f);
            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(preference.title);
            title.setTextSize(16);
            texts.addView(title);
            if (preference.summary != null && preference.summary.length() > 0) {
                TextView summary = new TextView(getContext());
                summary.setText(preference.summary);
                texts.addView(summary);
            }
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (preference instanceof CheckBoxPreference) {
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setChecked(((CheckBoxPreference) preference).checked);
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                row.addView(checkBox);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preference.performClick();
                }
            });
            list.addView(row);
        }
    }
}
