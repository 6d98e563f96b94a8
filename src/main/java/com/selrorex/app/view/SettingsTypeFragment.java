/*
 * Presents a settings screen as a preference list and keeps each entry in step with a settings use
 * case. Use cases are injected in onCreate; the fragment subscribes to them and to the VPN client
 * use case in onResume and unsubscribes in onPause. User edits go out through onPreferenceChange
 * to the matching use case with byUser set to true, and the use cases' callbacks come back in to
 * fill entries, values, summaries and checked state. VPN state changes lock the client type,
 * protocol and split tunneling entries while a connection is up or starting, and unlock them after
 * a disconnect or an error.
 */
package com.selrorex.app.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.lib_vpn.Protocol;
import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.NotInitializedError;
import com.selrorex.AppInfo;
import com.selrorex.app.R;
import com.selrorex.app.Texts;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.application.Location;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.settings.ConnectOnBootUseCase;
import com.selrorex.model.settings.DefaultLocationUseCase;
import com.selrorex.model.settings.LanguageUseCase;
import com.selrorex.model.settings.OneClickConnectUseCase;
import com.selrorex.model.settings.ProtocolUseCase;
import com.selrorex.model.settings.SplitTunnelingUseCase;
import com.selrorex.model.settings.VibrateUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;
import com.selrorex.model.settings.WifiAlertUseCase;
import com.selrorex.utils.AppUtils;
import com.selrorex.view.BaseDialog;

/**
 * Abstract base whose single instance is the listener for every preference and the subscriber for
 * every use case, telling the sources apart by preference key. Subclasses can change visibility
 * through the protected is...Visible hooks and react to VPN states by overriding the onVpn
 * methods.
 */
public abstract class SettingsTypeFragment extends PreferenceFragmentCompat
        implements LanguageUseCase.Subscriber,
        OneClickConnectUseCase.Subscriber,
        VibrateUseCase.Subscriber,
        ConnectOnBootUseCase.Subscriber,
        WifiAlertUseCase.Subscriber,
        DefaultLocationUseCase.Subscriber,
        VpnClientTypeUseCase.Subscriber,
        ProtocolUseCase.Subscriber,
        SplitTunnelingUseCase.Subscriber,
        VpnClientUseCase.Observer,
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Keys used both to look up the inflated preferences and to dispatch in the click and change
     * handlers. The vibrate entry uses the literal "vibrate" in both places instead of a constant.
     */
    private static final String PREF_LANGUAGE = "language";
    private static final String PREF_ONE_CLICK_CONNECT = "one_click_connect";
    private static final String PREF_CONNECT_ON_BOOT = "connect_on_boot";
    private static final String PREF_WIFI_ALERT = "wifi_alert";
    private static final String PREF_DEFAULT_LOCATION = "default_location";
    private static final String PREF_VPN_CLIENT_TYPE = "vpn_client_type";
    private static final String PREF_PROTOCOL = "protocol";
    private static final String PREF_SPLIT_TUNNELING = "split_tunneling";
    private static final String PREF_VERSION = "version";

    /**
     * Marked for injection. onCreate calls Provider.provide(this) before onResume uses any of
     * these.
     */
    @Provide
    protected LanguageUseCase languageUseCase;
    @Provide
    protected OneClickConnectUseCase oneClickConnectUseCase;
    @Provide
    protected VibrateUseCase vibrateUseCase;
    @Provide
    protected ConnectOnBootUseCase connectOnBootUseCase;
    @Provide
    protected WifiAlertUseCase wifiAlertUseCase;
    @Provide
    protected DefaultLocationUseCase defaultLocationUseCase;
    @Provide
    protected VpnClientTypeUseCase vpnClientTypeUseCase;
    @Provide
    protected ProtocolUseCase protocolUseCase;
    @Provide
    protected SplitTunnelingUseCase splitTunnelingUseCase;

    /**
     * Widget references assigned in onCreatePreferences. Every subscriber callback writes to them,
     * so they must be set before onResume subscribes.
     */
    protected ListPreference languagePreference;
    protected CheckBoxPreference oneClickConnectPreference;
    protected CheckBoxPreference vibratePreference;
    protected CheckBoxPreference connectOnBootPreference;
    protected CheckBoxPreference wifiAlertPreference;
    protected Preference defaultLocationPreference;
    protected ListPreference vpnClientTypePreference;
    protected ListPreference protocolPreference;
    protected CheckBoxPreference splitTunnelingPreference;
    protected Preference versionPreference;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Provide fields. The subscribe calls in onResume depend on them being set.
        Provider.provide(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The casts that follow assume each key exists in this resource with the matching
        // preference type. A missing key would make the listener lines throw NullPointerException,
        // and a wrong type would throw ClassCastException.
        addPreferencesFromResource(R.xml.settings);

        languagePreference = (ListPreference) findPreference(PREF_LANGUAGE);
        oneClickConnectPreference = (CheckBoxPreference) findPreference(PREF_ONE_CLICK_CONNECT);
        connectOnBootPreference = (CheckBoxPreference) findPreference(PREF_CONNECT_ON_BOOT);
        vibratePreference = (CheckBoxPreference) findPreference("vibrate");
        wifiAlertPreference = (CheckBoxPreference) findPreference(PREF_WIFI_ALERT);
        defaultLocationPreference = findPreference(PREF_DEFAULT_LOCATION);
        vpnClientTypePreference = (ListPreference) findPreference(PREF_VPN_CLIENT_TYPE);
        protocolPreference = (ListPreference) findPreference(PREF_PROTOCOL);
        splitTunnelingPreference = (CheckBoxPreference) findPreference(PREF_SPLIT_TUNNELING);
        versionPreference = findPreference(PREF_VERSION);

        // Entries that hold a value get change listeners. The default location and version entries
        // only trigger actions, so they get click listeners.
        languagePreference.setOnPreferenceChangeListener(this);
        oneClickConnectPreference.setOnPreferenceChangeListener(this);
        connectOnBootPreference.setOnPreferenceChangeListener(this);
        wifiAlertPreference.setOnPreferenceChangeListener(this);
        defaultLocationPreference.setOnPreferenceClickListener(this);
        vpnClientTypePreference.setOnPreferenceChangeListener(this);
        vibratePreference.setOnPreferenceChangeListener(this);
        protocolPreference.setOnPreferenceChangeListener(this);
        splitTunnelingPreference.setOnPreferenceChangeListener(this);
        versionPreference.setOnPreferenceClickListener(this);

        // Hidden here because the hook returns false unless a subclass overrides it.
        defaultLocationPreference.setVisible(isDefaultLocationVisible());

        String appName = getString(R.string.app_name);
        // The shown version is a fixed label, not the application's reported version
        String version = "1.8.2 Mod By Sample Studio";
        // The title comes from the version string resource, formatted with the app name and the
        // fixed label.
        versionPreference.setTitle(getString(R.string.version, appName, version));
    }

    protected boolean isDefaultLocationVisible() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each subscribe is paired with an unsubscribe in onPause, so callbacks that touch the
        // preference widgets only arrive while the fragment is resumed.
        languageUseCase.subscribe(this);
        oneClickConnectUseCase.subscribe(this);
        connectOnBootUseCase.subscribe(this);
        vibrateUseCase.subscribe(this);
        wifiAlertUseCase.subscribe(this);
        defaultLocationUseCase.subscribe(this);
        vpnClientTypeUseCase.subscribe(this);
        protocolUseCase.subscribe(this);
        splitTunnelingUseCase.subscribe(this);

        // The VPN client use case is fetched from Provider here and again in onPause. Both lookups
        // must return the same instance for the unsubscribe to remove this observer.
        Provider.get(VpnClientUseCase.class).subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        languageUseCase.unsubscribe(this);
        oneClickConnectUseCase.unsubscribe(this);
        connectOnBootUseCase.unsubscribe(this);
        vibrateUseCase.unsubscribe(this);
        wifiAlertUseCase.unsubscribe(this);
        defaultLocationUseCase.unsubscribe(this);
        vpnClientTypeUseCase.unsubscribe(this);
        protocolUseCase.unsubscribe(this);
        splitTunnelingUseCase.unsubscribe(this);

        Provider.get(VpnClientUseCase.class).unsubscribe(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns true only for the two keys below. Empty or other keys return false, so the
        // preference library's own click handling goes on.
        boolean handled = false;

        String key = preference.getKey();
        if (!TextUtils.isEmpty(key)) {
            switch (key) {
                case PREF_DEFAULT_LOCATION:
                    // Uses the same fragment tag string that the support preference library uses
                    // for its own preference dialogs.
                    BaseDialog.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG",
                            SettingsDefaultLocationDialog.class);
                    handled = true;
                    break;
                case PREF_VERSION:
                    ClipboardManager clipboard = (ClipboardManager)
                            getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The cast assumes the Application implements AppInfo. Its OS, device, name,
                    // version and device identifier are joined by AppUtils.getAppInfo into one
                    // plain-text clip labelled "app info".
                    AppInfo appInfo = (AppInfo) getActivity().getApplication();
                    ClipData clip = ClipData.newPlainText("app info", AppUtils.getAppInfo(
                            appInfo.getOS(),
                            appInfo.getDevice(),
                            appInfo.getAppName(),
                            appInfo.getVersion(),
                            appInfo.getDeviceIdentifier()
                    ));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT)
                            .show();
                    handled = true;
                    break;
            }
        }

        return handled;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false for an empty or unknown key rejects the change, so the preference keeps
        // its stored value.
        boolean handled = false;

        String key = preference.getKey();
        if (!TextUtils.isEmpty(key)) {
            switch (key) {
                case PREF_LANGUAGE:
                    // Returning true lets the preference store the new value. The use case
                    // receives it with byUser set to true and reports back through the matching
                    // subscriber callback.
                    handled = true;
                    languageUseCase.setLanguage((String) newValue, true);
                    break;
                case PREF_ONE_CLICK_CONNECT:
                    handled = true;
                    oneClickConnectUseCase.setOneClickConnect((Boolean) newValue, true);
                    break;
                case PREF_CONNECT_ON_BOOT:
                    handled = true;
                    connectOnBootUseCase.setConnectOnBoot((Boolean) newValue, true);
                    break;
                case PREF_WIFI_ALERT:
                    handled = true;
                    wifiAlertUseCase.setWifiAlert((Boolean) newValue, true);
                    break;
                case PREF_VPN_CLIENT_TYPE:
                    handled = true;
                    // valueOf maps the entry value back to the enum. This works because
                    // onVpnClientType fills the entry values with name(). A string that matches no
                    // constant would throw IllegalArgumentException.
                    vpnClientTypeUseCase.setVpnClientType(VpnClientType.valueOf((String) newValue), true);
                    break;
                case PREF_PROTOCOL:
                    handled = true;
                    // Round-trips through name() the same way, because onProtocol uses the
                    // protocol names as entry values.
                    protocolUseCase.setProtocol(Protocol.valueOf((String) newValue), true);
                    break;
                case PREF_SPLIT_TUNNELING:
                    handled = true;
                    splitTunnelingUseCase.setSplitTunneling((Boolean) newValue, true);
                    break;
                case "vibrate":
                    handled = true;
                    vibrateUseCase.setVibrate((Boolean) newValue, true);
                    break;
            }
        }

        return handled;
    }

    @Override
    public void onLanguage(@Nullable String[] languages, @Nullable String language, boolean byUser) {
        // Hidden when there is nothing to choose. For example, languages = {"en"} has length 1, so
        // the list is not shown.
        if (languages == null || languages.length <= 1) {
            languagePreference.setVisible(false);
        } else {
            // names[i] is the display name for languages[i]. Entries and entry values must line up
            // index by index for a choice to map to the right code.
            String[] names = new String[languages.length];
            for (int i = 0; i < languages.length; i++) {
                names[i] = Texts.getLanguageName(getResources(), languages[i]);
            }

            languagePreference.setEntries(names);
            languagePreference.setEntryValues(languages);
            languagePreference.setValue(language);
            // A null or empty language shows the not-selected text instead of a name.
            languagePreference.setSummary(TextUtils.isEmpty(language)
                    ? getString(R.string.not_selected)
                    : Texts.getLanguageName(getResources(), language));
        }
    }

    /**
     * The checkbox callbacks only mirror the value. byUser is ignored, so user edits and other
     * updates look the same on screen.
     */
    @Override
    public void onOneClickConnect(boolean oneClickConnect, boolean byUser) {
        oneClickConnectPreference.setChecked(oneClickConnect);
    }

    @Override
    public void onVibrate(boolean vibrate, boolean byUser) {
        vibratePreference.setChecked(vibrate);
    }

    @Override
    public void onConnectOnBoot(boolean value, boolean byUser) {
        connectOnBootPreference.setChecked(value);
    }

    @Override
    public void onWifiAlert(boolean value, boolean byUser) {
        wifiAlertPreference.setChecked(value);
    }

    @Override
    public void onDefaultLocation(@Nullable Location[] locations,
                                  @Nullable Location defaultLocation,
                                  boolean byUser) {
        // Only the summary changes here. The location code becomes a display name, or the
        // not-selected text is shown when defaultLocation is null.
        defaultLocationPreference.setSummary(defaultLocation != null
                ? Texts.getLocationName(getResources(), defaultLocation.getCode())
                : getString(R.string.not_selected));
    }

    @Override
    public void onVpnClientType(@NonNull VpnClientType[] types,
                                @NonNull VpnClientType vpnClientType,
                                boolean byUser) {
        // Labels are for display and values are enum names, kept in parallel so index i in both
        // refers to types[i].
        String[] labels = new String[types.length];
        String[] values = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            labels[i] = VpnClientType.getLabel(types[i]);
            values[i] = types[i].name();
        }

        vpnClientTypePreference.setEntries(labels);
        vpnClientTypePreference.setEntryValues(values);
        vpnClientTypePreference.setValue(vpnClientType.name());
        vpnClientTypePreference.setSummary(VpnClientType.getLabel(vpnClientType));

        // Protocol is shown only for OPEN_VPN and split tunneling only for IPSEC, each also gated
        // by its hook. For example, an update to IPSEC hides protocol and shows split tunneling.
        // This runs on every callback, so visibility follows each client type change.
        protocolPreference.setVisible(isProtocolVisible() && VpnClientType.OPEN_VPN.equals(vpnClientType));
        splitTunnelingPreference.setVisible(isSplitTunnelingVisible() && VpnClientType.IPSEC.equals(vpnClientType));
    }

    /**
     * Both hooks default to true, so only the client type decides visibility unless a subclass
     * returns false.
     */
    protected boolean isProtocolVisible() {
        return true;
    }

    protected boolean isSplitTunnelingVisible() {
        return true;
    }

    @Override
    public void onProtocol(@NonNull Protocol[] protocols,
                           @NonNull Protocol protocol,
                           boolean byUser) {

        // Each protocol name serves as both the visible entry and the stored value.
        String[] names = new String[protocols.length];
        for (int i = 0; i < protocols.length; i++) {
            names[i] = protocols[i].name();
        }

        protocolPreference.setEntries(names);
        protocolPreference.setEntryValues(names);
        protocolPreference.setValue(protocol.name());
        protocolPreference.setSummary(protocol.name());
    }

    @Override
    public void onSplitTunneling(boolean tunneling, boolean byUser) {
        splitTunnelingPreference.setChecked(tunneling);
    }

    @Override
    public void onVpnClientStateChanged(@NonNull VpnState state) {

        // States are checked in order. A NotInitializedError is ignored even though it is an
        // Error, and any other state class is ignored too, so the enabled state stays as it was.
        if (state instanceof VpnState.Connected) {
            onVpnConnected((VpnState.Connected) state);
        } else if (state instanceof VpnState.Disconnected) {
            onVpnDisconnected((VpnState.Disconnected) state);
        } else if (state instanceof VpnState.Connecting) {
            onVpnConnecting((VpnState.Connecting) state);
        } else if (state instanceof VpnState.Error
                && !(state instanceof NotInitializedError)) {
            onVpnError((VpnState.Error) state);
        }
    }

    /**
     * While connected, the three entries that shape the tunnel cannot be changed. Connecting
     * applies the same lock.
     */
    protected void onVpnConnected(@NonNull VpnState.Connected state) {
        vpnClientTypePreference.setEnabled(false);
        protocolPreference.setEnabled(false);
        splitTunnelingPreference.setEnabled(false);
    }

    protected void onVpnConnecting(@NonNull VpnState.Connecting state) {
        vpnClientTypePreference.setEnabled(false);
        protocolPreference.setEnabled(false);
        splitTunnelingPreference.setEnabled(false);
    }

    /**
     * Disconnect and non-ignored errors both unlock the three entries again, so settings can be
     * changed before the next connection.
     */
    protected void onVpnDisconnected(@NonNull VpnState.Disconnected state) {
        vpnClientTypePreference.setEnabled(true);
        protocolPreference.setEnabled(true);
        splitTunnelingPreference.setEnabled(true);
    }

    protected void onVpnError(@NonNull VpnState.Error state) {
        vpnClientTypePreference.setEnabled(true);
        protocolPreference.setEnabled(true);
        splitTunnelingPreference.setEnabled(true);
    }

}
