/*
 * Ties the app's settings, user account, billing, ads, notifications and VPN client together in
 * one Application object that subscribes itself to each use case. onCreate builds a Browser whose
 * URL placeholders expand to device and connection data, sets the @Provide fields through
 * Provider, registers for callbacks and starts the first config load. Each onConfig pass pushes
 * the config into the use cases and the current VPN client, letting explicit user choices win
 * while the config still offers them. onVpnClientStateChanged reacts to transitions measured
 * against lastState by driving the session timer, purchase checks, vibration, injection hooks and
 * recovery from errors. The trial "remove timer" view is passed between VPN state, ad-close and
 * view-router callbacks through two boolean flags, and subclasses supply the status icon and the
 * port for each protocol.
 */
package com.selrorex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.android.lib_vpn.Protocol;
import com.android.lib_vpn.VpnClient;
import com.android.lib_vpn.VpnClientDelegate;
import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.CertificateError;
import com.android.lib_vpn.error.EmptyCredentialsError;
import com.android.lib_vpn.error.NotInitializedError;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.arch.ViewRouter;
import com.selrorex.crypt.ICrypt;
import com.selrorex.model.LaunchUseCase;
import com.selrorex.model.ResponseCallback;
import com.selrorex.model.ads.Ad;
import com.selrorex.model.ads.AdsConfig;
import com.selrorex.model.ads.IAdInfo;
import com.selrorex.model.ads.IAdsUseCase;
import com.selrorex.model.ads.interstitial.InterstitialModel;
import com.selrorex.model.ads.rewarded_video.RewardedVideoModel;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.application.IApplicationUseCase;
import com.selrorex.model.application.Location;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.application.Rate;
import com.selrorex.model.billing.BillingConfig;
import com.selrorex.model.billing.BillingUseCase;
import com.selrorex.model.billing.Purchase;
import com.selrorex.model.browser.Browser;
import com.selrorex.model.browser.PlaceholderUrlConsumer;
import com.selrorex.model.browser.SimplePlaceholderUrlConsumer;
import com.selrorex.model.browser_popup.IBrowserPopupUseCase;
import com.selrorex.model.client.IPsecClientConfig;
import com.selrorex.model.client.OpenVpnClientConfig;
import com.selrorex.model.client.SessionEndedError;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.client.VpnClientsConfig;
import com.selrorex.model.config.Config;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.config.IpAddressCheck;
import com.selrorex.model.config.LocationsConfig;
import com.selrorex.model.config.PreferencesConfig;
import com.selrorex.model.config.VibrationConfig;
import com.selrorex.model.config.WifiAlertConfig;
import com.selrorex.model.config.injection.BlockInjectionActionData;
import com.selrorex.model.config.injection.BlockInjectionData;
import com.selrorex.model.config.injection.InjectionData;
import com.selrorex.model.config.injection.TimerInjectionData;
import com.selrorex.model.config.injection.TimerInjectionTaskData;
import com.selrorex.model.config.injection.action.ActionData;
import com.selrorex.model.config.injection.action.BrowserActionData;
import com.selrorex.model.config.injection.action.InterstitialActionData;
import com.selrorex.model.config.injection.action.RewardedVideoActionData;
import com.selrorex.model.events.Event;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.injection.BlockAction;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.injection.TimerInjection;
import com.selrorex.model.injection.TimerTask;
import com.selrorex.model.injection.action.Action;
import com.selrorex.model.injection.action.BrowserAction;
import com.selrorex.model.injection.action.InterstitialAction;
import com.selrorex.model.injection.action.RewardedVideoAction;
import com.selrorex.model.localization.LocalizationUseCase;
import com.selrorex.model.settings.ConnectOnBootUseCase;
import com.selrorex.model.settings.DefaultLocationUseCase;
import com.selrorex.model.settings.LanguageUseCase;
import com.selrorex.model.settings.OneClickConnectUseCase;
import com.selrorex.model.settings.ProtocolUseCase;
import com.selrorex.model.settings.SplitTunnelingUseCase;
import com.selrorex.model.settings.VibrateUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;
import com.selrorex.model.settings.WifiAlertUseCase;
import com.selrorex.model.timer.SessionTimerUseCase;
import com.selrorex.model.user.User;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.utils.DataConvertUtils;
import com.selrorex.utils.Languages;
import com.selrorex.utils.LoggerUtils;
import com.selrorex.utils.Objects;
import com.selrorex.utils.ReferrerUtils;
import com.selrorex.view.RemoveTimerPremiumView;
import com.selrorex.view.WhatIsMyIpView;

import de.blinkt.openvpn.OpenVpnClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.strongswan.android.StrongswanVpnClient;

/**
 * Implements every observer and subscriber interface itself, so this single long-lived object
 * receives the callbacks of all use cases registered in onCreate and can coordinate them through
 * its own fields.
 */
public abstract class BaseVpnApplication extends Application implements AppInfo, ViewRouter,
        ApplicationDelegate, LaunchUseCase.Subscriber, VpnClientDelegate, IAdsUseCase.Observer,
        EventUseCase.Observer, LocationUseCase.Subscriber, ConfigUseCase.Subscriber,
        UserUseCase.Subscriber, VpnClientUseCase.Observer, SessionTimerUseCase.Subscriber,
        BillingUseCase.Subscriber, LanguageUseCase.Subscriber {

    /**
     * Intent extra key for an Event carried into the main activity by the Wi-Fi alert
     * notification; onActiveViewRouter reads it, removes it and replays the event.
     */
    private static final String EXTRA_EVENT = "com.selrorex.EVENT";
    /**
     * The two notification IDs differ, so the session warning and the Wi-Fi alert can be posted,
     * replaced and cancelled independently of each other.
     */
    private static final int WARNING_NOTIFICATION_ID = 121;
    private static final int WIFI_ALERT_NOTIFICATION_ID = 122;
    /**
     * Every notification built here uses this channel, which onCreate registers on Android O and
     * later, where a channel must exist before posting.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "com.selrorex.notification_channel";

    /**
     * onCreate reads these injected fields only after calling Provider.provide(this); any new use
     * of them during startup must come after that call as well.
     */
    @Provide
    protected IApplicationUseCase applicationUseCase;
    @Provide
    protected IAdsUseCase adsUseCase;
    @Provide
    protected IAnalyticsUseCase analyticsUseCase;
    @Provide
    protected ICrypt crypt;
    @Provide
    protected EventUseCase eventUseCase;
    @Provide
    protected LocationUseCase locationUseCase;
    @Provide
    protected ConfigUseCase configUseCase;
    @Provide
    protected DefaultLocationUseCase defaultLocationUseCase;
    @Provide
    protected UserUseCase userUseCase;
    @Provide
    protected VpnClientUseCase clientUseCase;
    @Provide
    protected ProtocolUseCase protocolUseCase;
    @Provide
    protected SplitTunnelingUseCase splitTunnelingUseCase;
    @Provide
    protected SessionTimerUseCase sessionTimerUseCase;
    @Provide
    protected BillingUseCase billingUseCase;
    @Provide
    protected InterstitialModel interstitialModel;
    @Provide
    protected RewardedVideoModel rewardedVideoModel;
    @Provide
    protected InjectionModel injectionModel;
    @Provide
    protected VibrateUseCase vibrateUseCase;
    @Provide
    protected ConnectOnBootUseCase connectOnBootUseCase;
    @Provide
    protected WifiAlertUseCase wifiAlertUseCase;
    @Provide
    protected IBrowserPopupUseCase browserPopupUseCase;
    @Provide
    protected LanguageUseCase languageUseCase;
    @Provide
    protected LocalizationUseCase localizationUseCase;
    @Provide
    protected OneClickConnectUseCase oneClickConnectUseCase;
    @Provide
    protected VpnClientTypeUseCase vpnClientTypeUseCase;

    /**
     * Created in onCreate and shared by onShowView and by every BrowserAction built from config,
     * so all of them expand the same URL placeholders.
     */
    private Browser browser;
    /**
     * Null while no screen is registered; popupMainView and the session-ended branch test this to
     * decide between routing to the visible screen and launching the main activity.
     */
    @Nullable
    private ViewRouter activeViewRouter;
    /**
     * Previous VPN state, used to tell a real transition (for example connected to disconnected)
     * from a repeated state; it starts null and is replaced at the end of each state callback.
     */
    private VpnState lastState;
    /**
     * Last user type seen by onUser; null until the first call, so the first user never triggers a
     * config reload.
     */
    private UserType userType;

    /**
     * Time of the last subscription check started from onConfig; it starts at zero, so the first
     * supported onConfig always checks.
     */
    private long checkSubscriptionLastMillis;

    /**
     * True while the session warning notification is posted, so it is posted once per warning
     * period and cancelled only when shown.
     */
    private boolean sessionWarning;
    /**
     * Request to show the trial remove-timer view as soon as a view router becomes active; set
     * when the session ends or an interstitial closes with no screen present.
     */
    private boolean showTrialRemoveTimerPremiumView;
    /**
     * Set when a trial session ends, so the trial view is shown again after the next interstitial
     * ad closes.
     */
    private boolean showTrialRemoveTimerPremiumViewAfterInterstitialClosed;
    /**
     * Minimum gap between subscription checks started by onConfig: 30000 ms, that is 30 seconds.
     */
    private static final long CHECK_SUBSCRIPTION_TIMEOUT_MILLIS = 30000;

    @Override
    public void onCreate() {
        // The system Application setup runs first, before any of this class's resources or
        // services are used.
        super.onCreate();
        // Debug logging is turned on only in builds that carry the debuggable flag; a nonzero AND
        // result means the bit is set.
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            LoggerUtils.init(getAppName() + "_logger");
        }
        // Notification channels only exist from API 26; the channel name is the app label, read
        // from its resource ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(
                            NOTIFICATION_CHANNEL_ID,
                            getString(getApplicationInfo().labelRes),
                            NotificationManager.IMPORTANCE_DEFAULT
                    ));
        }
        // Simple consumers receive their values now, at creation, so app name, device, OS, version
        // and device ID are fixed for the whole process.
        browser = new Browser(this);
        browser.addConsumer(new SimplePlaceholderUrlConsumer("{app}", getAppName()));
        browser.addConsumer(new SimplePlaceholderUrlConsumer("{device}", getDevice()));
        browser.addConsumer(new SimplePlaceholderUrlConsumer("{os}", getOS()));
        browser.addConsumer(new SimplePlaceholderUrlConsumer("{version}", getVersion()));
        browser.addConsumer(new SimplePlaceholderUrlConsumer("{device_id}", getDeviceIdentifier()));
        // Unlike the simple consumers, this one computes its value each time a URL is expanded,
        // from the live VPN state and selected location.
        browser.addConsumer(new PlaceholderUrlConsumer("{loc_data}") {
            @NonNull
            @Override
            protected String getData() {
                // Stays empty unless the client is connected, so a URL opened while disconnected
                // gets an empty {loc_data}.
                String locData = "";
                VpnState state = clientUseCase.getState();
                if (state instanceof VpnState.Connected) {
                    String ip = ((VpnState.Connected) state).getAddress();
                    String code = "";
                    Location location = locationUseCase.getLocation();
                    if (location != null) {
                        // A missing location or a location without a code both turn into an empty
                        // code, never into the text "null".
                        code = location.getCode() != null ? location.getCode() : "";
                    }
                    String data = String.format(Locale.ENGLISH, "ip=%s&code=%s&timestamp=%d", ip, code, System.currentTimeMillis());
                    try {
                        // The plaintext is encrypted and then URL-encoded so the result can sit
                        // inside a query string; if encoding throws, locData stays empty.
                        locData = URLEncoder.encode(crypt.encrypt(data), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return locData;
            }
        });
        // Must run before any line below, because every subscribe call and both modules use the
        // injected fields.
        Provider.provide(this);
        configUseCase.subscribe(this);
        adsUseCase.register(this);
        eventUseCase.subscribe(this);
        locationUseCase.subscribe(this);
        userUseCase.subscribe(this);
        clientUseCase.subscribe(this);
        sessionTimerUseCase.subscribe(this);
        billingUseCase.subscribe(this);
        languageUseCase.subscribe(this);
        // LaunchUseCase is fetched from Provider directly rather than kept in a field; its
        // onLaunched callback is handled further down.
        Provider.get(LaunchUseCase.class).subscribe(this);
        // A change of client type builds a whole new VPN client for the current user type through
        // setVpnClient.
        vpnClientTypeUseCase.subscribe(new VpnClientTypeUseCase.Subscriber() {
            @Override
            public void onVpnClientType(@NonNull VpnClientType[] vpnClientTypes, @NonNull VpnClientType vpnClientType, boolean byUser) {
                setVpnClient(userUseCase.getUser().getType(), vpnClientType);
            }
        });
        // A protocol change only updates protocol and port on the existing client, using the user
        // type and client type current at that moment.
        protocolUseCase.subscribe(new ProtocolUseCase.Subscriber() {
            @Override
            public void onProtocol(@NonNull Protocol[] protocols, @NonNull Protocol protocol, boolean byUser) {
                setVpnClientProtocol(userUseCase.getUser().getType(), vpnClientTypeUseCase.getVpnClientType(), protocol);
            }
        });
        splitTunnelingUseCase.subscribe(new SplitTunnelingUseCase.Subscriber() {
            @Override
            public void onSplitTunneling(boolean splitTunneling, boolean byUser) {
                clientUseCase.setSplitTunneling(splitTunneling);
            }
        });
        // The user is fetched only when loadConfig(false) returns true; otherwise startup
        // continues without a user request here.
        if (configUseCase.loadConfig(false)) {
            userUseCase.user();
        }
        // Both modules are created and not stored; they keep whatever references they need from
        // their constructor arguments.
        new FocusModule(this, applicationUseCase, configUseCase, userUseCase, clientUseCase, injectionModel);
        new WifiAlertModule(this, configUseCase, wifiAlertUseCase);
    }

    /**
     * Adds the length of a finished connection to the stored total, truncated to whole seconds;
     * for example a connection that lasted 125400 ms adds 125 s.
     */
    private void onTotalConnectedTime(@NonNull VpnState.Connected prevConnected) {
        final long sec = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - prevConnected.getTimeMillis());
        // Durations under one second, and negative ones from a clock set backwards, leave the
        // total unchanged.
        if (sec > 0) {
            applicationUseCase.setTotalConnectedTimeSeconds(applicationUseCase.getTotalConnectedTimeSeconds() + sec);
        }
    }

    /**
     * Follows the config value only while the user has not chosen one; passing false as byUser
     * keeps the setting under config control for later passes.
     */
    private void onUpdateOneClickConnect(@NonNull PreferencesConfig preferencesConfig) {
        if (!oneClickConnectUseCase.isByUser() && oneClickConnectUseCase.isOneClickConnect() != preferencesConfig.isOneClickConnect()) {
            oneClickConnectUseCase.setOneClickConnect(preferencesConfig.isOneClickConnect(), false);
        }
    }

    /**
     * Same rule as one-click connect: a user's explicit choice wins, otherwise the config value is
     * copied when it differs.
     */
    private void onUpdateConnectOnBoot(@NonNull PreferencesConfig preferencesConfig) {
        if (!connectOnBootUseCase.isByUser() && connectOnBootUseCase.isConnectOnBoot() != preferencesConfig.isConnectOnBoot()) {
            connectOnBootUseCase.setConnectOnBoot(preferencesConfig.isConnectOnBoot(), false);
        }
    }

    /**
     * Always refreshes the list of offered client types, then keeps the user's pick only if the
     * new list still contains it; otherwise the config default is applied as a non-user choice.
     */
    private void onUpdateVpnClientType(@NonNull VpnClientsConfig vpnClientsConfig) {
        vpnClientTypeUseCase.setVpnClientTypes(vpnClientsConfig.getVpnClientTypes());
        boolean valid = false;
        if (vpnClientTypeUseCase.isByUser()) {
            for (VpnClientType vpnClientType : vpnClientsConfig.getVpnClientTypes()) {
                if (vpnClientTypeUseCase.getVpnClientType() == vpnClientType) {
                    valid = true;
                    break;
                }
            }
        }
        // Example: the user chose IPSEC and the config now offers only OPEN_VPN, so valid stays
        // false and the config default replaces it; a non-user value is replaced whenever it
        // differs.
        if (!valid && vpnClientTypeUseCase.getVpnClientType() != vpnClientsConfig.getVpnClientType()) {
            vpnClientTypeUseCase.setVpnClientType(vpnClientsConfig.getVpnClientType(), false);
        }
    }

    /**
     * Same rule as the client type, but the protocol list itself is not pushed to the use case
     * here; only the selected protocol is corrected.
     */
    private void onUpdateProtocol(@NonNull OpenVpnClientConfig openVpnClientConfig) {
        boolean valid = false;
        if (protocolUseCase.isByUser()) {
            for (Protocol protocol : openVpnClientConfig.getProtocols()) {
                if (protocolUseCase.getProtocol() == protocol) {
                    valid = true;
                    break;
                }
            }
        }
        if (!valid && protocolUseCase.getProtocol() != openVpnClientConfig.getProtocol()) {
            protocolUseCase.setProtocol(openVpnClientConfig.getProtocol(), false);
        }
    }

    /**
     * Split tunneling follows the IPsec config unless the user set it; the subscriber from
     * onCreate then forwards the value to the client.
     */
    private void onUpdateSplitTunneling(@NonNull IPsecClientConfig ipsecClientConfig) {
        if (!splitTunnelingUseCase.isByUser() && splitTunnelingUseCase.isSplitTunneling() != ipsecClientConfig.isSplitTunneling()) {
            splitTunnelingUseCase.setSplitTunneling(ipsecClientConfig.isSplitTunneling(), false);
        }
    }

    /**
     * Chooses which location list this user may use and, for free users, reapplies the default
     * location after the list changes.
     */
    private void onUpdateLocations(
            @NonNull UserType userType,
            @NonNull Rate rate,
            boolean moreLocations,
            @NonNull Config config
    ) {
        if (UserType.isFree(userType)) {
            // A free user who rated YES and has not taken the add-more-locations option gets the
            // full list; every other free user gets the free list.
            if (Rate.YES == rate && !moreLocations) {
                locationUseCase.setLocations(config.getFullLocations());
            } else {
                locationUseCase.setLocations(config.getFreeLocations());
            }
            // The default is set after the list, so the new list cannot leave a free user on a
            // location the default overrides.
            Location defaultLocation = defaultLocationUseCase.getLocation();
            if (defaultLocation != null) {
                locationUseCase.setLocation(defaultLocation);
            }
        } else {
            // Non-free users always get the full list and keep their current selection.
            locationUseCase.setLocations(config.getFullLocations());
        }
    }

    /**
     * Resets the default location to the config value unless the user picked one and the config's
     * clear hash is unchanged.
     */
    private void onUpdateDefaultLocation(@NonNull Config config) {
        defaultLocationUseCase.setLocations(config.getFullLocations());
        LocationsConfig locationsConfig = config.getPreferencesConfig().getLocationsConfig();
        if (defaultLocationUseCase.isByUser()) {
            final String hash = locationsConfig.getClearHash();
            // Example: stored hash A and config hash A keep the user's choice; config hash B
            // stores B and resets the default once, so the next pass with B keeps the user's
            // choice again.
            if (Objects.equals(applicationUseCase.getLocationClearHash(), hash)) {
                return;
            } else {
                applicationUseCase.setLocationClearHash(hash);
            }
        }
        defaultLocationUseCase.setLocation(locationsConfig.getDefaultLocation(), false);
    }

    /**
     * Publishes the offered languages, keeps a user-chosen language while it is still offered, and
     * otherwise applies the config language as a non-user choice.
     */
    private void onUpdateLanguage(@NonNull PreferencesConfig preferencesConfig) {
        final String[] languages = preferencesConfig.getLanguages();

        languageUseCase.setLanguages(languages);

        // A user choice is kept only when the config lists languages and one of them equals it;
        // with no list, the config language is applied even over a user choice.
        if (languageUseCase.isByUser() && languages != null) {
            for (String language : languages) {
                if (Objects.equals(languageUseCase.getLanguage(), language)) {
                    return;
                }
            }
        }

        String language = preferencesConfig.getLanguage();
        // With no config language, the system language is matched against the offered list with
        // "en" as fallback, or "en" is used directly when no list exists.
        if (TextUtils.isEmpty(language)) {
            if (languages != null) {
                language = Languages.getSystem(languages, "en");
            } else {
                language = "en";
            }
        }
        // Skips setLanguage when nothing changes, so subscribers are not notified for an identical
        // value.
        if (Objects.equals(languageUseCase.getLanguage(), language)) {
            return;
        }
        languageUseCase.setLanguage(language, false);
    }

    /**
     * Connects at boot only if the setting is on; false marks the connect as not started by the
     * user.
     */
    @Override
    public void onBoot() {
        if (connectOnBootUseCase.isConnectOnBoot()) {
            clientUseCase.connect(false);
        }
    }

    /**
     * Removes IPSEC from the offered client types once IPsec was found not to initialise, writes
     * the trimmed list back and stores the config; returns whether anything was removed.
     */
    private boolean fixVpnClientTypes(@NonNull Config config) {
        boolean fix = false;

        VpnClientsConfig vpnClientsConfig = config.getVpnClientsConfig();
        List<VpnClientType> result = new ArrayList<>();
        Collections.addAll(result, vpnClientsConfig.getVpnClientTypes());
        if (applicationUseCase.isIPsecNotInitialized()) {
            // remove returns false when IPSEC was not listed, so a config without it is not stored
            // again.
            if (result.remove(VpnClientType.IPSEC)) {
                fix = true;
            }
        }
        if (fix) {
            vpnClientsConfig.setVpnClientTypes(result.toArray(new VpnClientType[result.size()]));
            configUseCase.setConfig(config);
        }

        return fix;
    }

    /**
     * Applies a new config: service domains, timer, injections, ads, preference sync, client
     * choices and locations, then a throttled subscription check.
     */
    @Override
    public void onConfig(@NonNull Config config) {
        // After a fix, the rest of this pass is skipped; the remaining settings are applied on a
        // later onConfig call.
        if (fixVpnClientTypes(config)) {
            return;
        }

        browserPopupUseCase.setDomain(config.getUserServiceDomain());
        browserPopupUseCase.setConfig(config.getBrowserPopupConfig());

        userUseCase.setDomain(config.getUserServiceDomain());
        clientUseCase.setDnsUrl(config.getVpnClientsConfig().getDnsUrl());
        // Applied to whichever client exists now; setVpnClient repeats this when a new client is
        // built.
        setVpnClientIpAddressCheck(config);
        setSessionTimerEnabled(config, userUseCase.getUser());
        sessionTimerUseCase.setSessionTimerConfig(config.getSessionTimerConfig());
        // Injections are rebuilt from this config before any state change can fire their hooks
        // with stale entries.
        onInjections(config.getInjections());
        onAdsConfig(userUseCase.getUser().getType(), config.getAdsConfig());
        onUpdateLanguage(config.getPreferencesConfig());
        onUpdateOneClickConnect(config.getPreferencesConfig());
        onUpdateConnectOnBoot(config.getPreferencesConfig());
        onUpdateDefaultLocation(config);
        // Client type is settled before protocol and split tunneling, because a type change builds
        // a new client that reads those settings.
        onUpdateVpnClientType(config.getVpnClientsConfig());
        onUpdateProtocol(config.getVpnClientsConfig().getOpenVpnClientConfig());
        onUpdateSplitTunneling(config.getVpnClientsConfig().getIPsecClientConfig());
        onUpdateLocations(
                userUseCase.getUser().getType(),
                applicationUseCase.getRate(),
                applicationUseCase.isAddMoreLocations(),
                config
        );

        if (billingUseCase.isSupported()) {
            final long now = System.currentTimeMillis();
            // Example: configs at 0 s and 10 s trigger one check, and a config at 31 s triggers
            // the next, because at least 30000 ms must pass.
            if (now - checkSubscriptionLastMillis >= CHECK_SUBSCRIPTION_TIMEOUT_MILLIS) {
                checkSubscriptionLastMillis = now;
                final String[] premiumIds = config.getBillingConfig().getPremiumIds();
                // An empty or missing premium ID list still updates the timestamp but starts no
                // check.
                if (premiumIds != null && premiumIds.length > 0) {
                    billingUseCase.checkSubscription(premiumIds);
                }
            }
        }
    }

    /**
     * Handles a fetched user: a changed type reloads config, then the timer flag and credentials
     * are recomputed from this user.
     */
    @Override
    public void onUser(@NonNull User user) {
        // Compared before userType is overwritten; the first user, with userType still null, never
        // reloads.
        if (userType != null && !userType.equals(user.getType())) {
            configUseCase.loadConfig(true);
        }
        userType = user.getType();
        setSessionTimerEnabled(
                configUseCase.getConfig(),
                user
        );
        // The prefix depends on the current client type, so a later type change reapplies the
        // username through setVpnClientProfile.
        setVpnClientUsername(vpnClientTypeUseCase.getVpnClientType(), user.getUsername());
        clientUseCase.setPassword(user.getPassword());
    }

    /**
     * Reports an install referrer: if the referrer decrypts to non-empty text that text is sent,
     * otherwise the raw referrer is posted and a 200 reply reloads config and user.
     */
    @Override
    public void onReferrer(@NonNull String referrer) {
        String decReferrer = ReferrerUtils.decryptReferrer(crypt, referrer);
        if (!TextUtils.isEmpty(decReferrer)) {
            userUseCase.referrer(decReferrer);
        } else {
            userUseCase.installReferrer(referrer, new ResponseCallback<Integer>() {
                @Override
                public void onError(@NonNull Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onSuccess(@NonNull Integer responseCode) {
                    // Any other status code, or an error, leaves config and user as they are.
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        configUseCase.loadConfig(true);
                        userUseCase.user();
                    }
                }
            });
        }
        // Fired whichever path was taken and before the asynchronous reply arrives.
        eventUseCase.event(Event.INSTALLED_FROM_REFERRER);
    }

    /**
     * Builds the client for the chosen type, then applies DNS URL, IP address check and the full
     * profile, since a fresh client carries none of the earlier settings.
     */
    private void setVpnClient(@NonNull UserType userType, @NonNull VpnClientType vpnClientType) {
        VpnClient vpnClient;
        if (VpnClientType.OPEN_VPN.equals(vpnClientType)) {
            vpnClient = new OpenVpnClient(this);
        } else if (VpnClientType.IPSEC.equals(vpnClientType)) {
            StrongswanVpnClient strongswanVpnClient = new StrongswanVpnClient(this);
            // The IPsec remote ID is taken from the current config's profile ID before the client
            // is handed over.
            strongswanVpnClient.setRemoteId(configUseCase.getConfig().getVpnClientsConfig().getIPsecClientConfig().getProfileId());
            vpnClient = strongswanVpnClient;
        } else {
            // Any type other than OPEN_VPN or IPSEC leaves the use case without a client; the
            // later steps still run against that.
            vpnClient = null;
        }
        clientUseCase.setVpnClient(vpnClient);
        clientUseCase.setDnsUrl(configUseCase.getConfig().getVpnClientsConfig().getDnsUrl());
        setVpnClientIpAddressCheck(configUseCase.getConfig());
        setVpnClientProfile(userType, vpnClientType);
    }

    /**
     * Copies the IP address check settings onto the current client, or disables the check when the
     * config has none; with no client it does nothing.
     */
    private void setVpnClientIpAddressCheck(@NonNull Config config) {
        VpnClient vpnClient = clientUseCase.getClient();
        if (vpnClient != null) {
            IpAddressCheck ipAddressCheck = config.getIpAddressCheck();
            if (ipAddressCheck != null) {
                vpnClient.setIpAddressCheckEnabled(ipAddressCheck.isEnabled());
                // An empty URL falls back to the user-service domain with "/ping" appended, so
                // domain D yields D/ping.
                vpnClient.setIpAddressCheckUrl(TextUtils.isEmpty(ipAddressCheck.getUrl())
                        ? config.getUserServiceDomain() + "/ping"
                        : ipAddressCheck.getUrl());
                vpnClient.setIpAddressCheckDelayMillis(ipAddressCheck.getDelayMillis());
                vpnClient.setIpAddressCheckConnectTimeoutMillis(ipAddressCheck.getConnectTimeoutMillis());
                vpnClient.setIpAddressCheckRepeatIntervalMillis(ipAddressCheck.getRepeatIntervalMillis());
                vpnClient.setIpAddressCheckRepeatMaxCount(ipAddressCheck.getRepeatMaxCount());
            } else {
                vpnClient.setIpAddressCheckEnabled(false);
            }
        }
    }

    /**
     * Loads the profile and reapplies split tunneling, protocol and port, location and
     * credentials, so a new client matches current settings.
     */
    private void setVpnClientProfile(@NonNull UserType userType, @NonNull VpnClientType vpnClientType) {
        InputStream profileStream = getVpnClientProfile(userType, vpnClientType);
        if (profileStream != null) {
            // The stream is closed right after this call, so setProfile has to read everything it
            // needs before returning.
            clientUseCase.setProfile(profileStream);
            try {
                profileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        clientUseCase.setSplitTunneling(splitTunnelingUseCase.isSplitTunneling());
        setVpnClientProtocol(userType, vpnClientType, protocolUseCase.getProtocol());
        setClientLocation(locationUseCase.getLocation());
        setVpnClientUsername(vpnClientType, userUseCase.getUser().getUsername());
        clientUseCase.setPassword(userUseCase.getUser().getPassword());
    }

    /**
     * Sends the username, prefixed per client type when the config gives a prefix; example: prefix
     * "vpn_" and username "u42" become "vpn_u42".
     */
    private void setVpnClientUsername(@NonNull VpnClientType vpnClientType, @Nullable String username) {
        // Null or empty usernames skip the prefix and are passed through unchanged.
        if (!TextUtils.isEmpty(username)) {
            String userPrefix = null;
            if (VpnClientType.OPEN_VPN.equals(vpnClientType)) {
                userPrefix = configUseCase.getConfig().getVpnClientsConfig().getOpenVpnClientConfig().getUserPrefix();
            } else if (VpnClientType.IPSEC.equals(vpnClientType)) {
                userPrefix = configUseCase.getConfig().getVpnClientsConfig().getIPsecClientConfig().getUserPrefix();
            }
            if (!TextUtils.isEmpty(userPrefix)) {
                username = userPrefix + username;
            }
        }
        clientUseCase.setUsername(username);
    }

    /**
     * The port comes from the subclass for this user type, client type and protocol, so a protocol
     * change can also change the port.
     */
    private void setVpnClientProtocol(
            @NonNull UserType userType,
            @NonNull VpnClientType vpnClientType,
            @NonNull Protocol protocol
    ) {
        clientUseCase.setProtocol(protocol);
        clientUseCase.setPort(getVpnClientPort(
                userType,
                vpnClientType,
                protocol
        ));
    }

    /**
     * Passes the location as a one-element address list; null clears the addresses.
     */
    protected void setClientLocation(@Nullable Location location) {
        clientUseCase.setAddresses(null != location ? new String[]{location.getAddress()} : null);
    }

    public String getLocalizationString(@NonNull String resName) {
        return localizationUseCase.getString(resName);
    }

    /**
     * The session timer runs only when the config enables it, the user is not premium and the
     * user's own timer flag is set.
     */
    private void setSessionTimerEnabled(@NonNull Config config, @NonNull User user) {
        sessionTimerUseCase.setEnabled(config.getSessionTimerConfig().isEnabled()
                && !UserType.isPremium(user.getType())
                && user.isTimerEnabled());
    }

    /**
     * Brings the main screen forward only when no view router is active; NEW_TASK is needed
     * because the start comes from the application context, and launch failures are only logged.
     */
    private void popupMainView() {
        if (activeViewRouter == null) {
            Intent mainViewIntent = new Intent(BaseVpnApplication.this, getMainActivity());
            mainViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(mainViewIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean vibrate() {
        return vibrateUseCase.isVibrate();
    }

    /**
     * Reacts to VPN state changes by comparing with lastState: connects start the timer and hooks,
     * disconnects and errors stop the timer and record time, and some errors trigger recovery.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onVpnClientStateChanged(@NonNull VpnState state) {
        UserType userType = userUseCase.getUser().getType();
        if (VpnState.isConnected(state)) {
            // Runs on every connected callback for non-premium users, not only on the first, so
            // the remove-timer purchase is checked each time.
            if (!UserType.isPremium(userType)) {
                sessionTimerUseCase.startSessionTimer();
                String[] removeTimerIds = configUseCase.getConfig().getBillingConfig().getRemoveTimerIds();
                if (removeTimerIds != null && removeTimerIds.length > 0) {
                    billingUseCase.checkPurchase(removeTimerIds);
                }
            }
            // Only a transition into connected that the user started vibrates and fires the
            // connect hooks; repeated connected states skip them.
            if (!VpnState.isConnected(lastState) && state.byUser()) {
                VibrationConfig vibrationConfig = configUseCase.getConfig().getPreferencesConfig().getVibrationConfig();
                // Needs both the vibrate setting and the VIBRATE permission; the duration comes
                // from the config.
                if (vibrate() &&
                        PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE)) {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(vibrationConfig.getDuration());
                    }
                }
                popupMainView();
                // Completes the "connect" injection and begins the "connected" one, which is
                // completed when the connection ends.
                injectionModel.onPostAction("connect");
                injectionModel.onPreAction("connected", null);
            }
        } else if (VpnState.isDisconnected(state)) {
            // The timer stops on every disconnect, including one that follows no connection.
            sessionTimerUseCase.stopSessionTimer();
            // Time and hooks are recorded only when a connection actually ended; a disconnect
            // after disconnect does nothing more.
            if (VpnState.isConnected(lastState)) {
                if (state.byUser()) {
                    popupMainView();
                }
                // The cast depends on VpnState.isConnected returning true only for
                // VpnState.Connected instances.
                onTotalConnectedTime((VpnState.Connected) lastState);
                injectionModel.onPostAction("connected");
                injectionModel.onPostAction("disconnect");
            }
        } else if (VpnState.isError(state)) {
            // An error ends a live connection like a disconnect, but only the "connected" hook is
            // completed, not "disconnect".
            sessionTimerUseCase.stopSessionTimer();
            if (VpnState.isConnected(lastState)) {
                onTotalConnectedTime((VpnState.Connected) lastState);
                injectionModel.onPostAction("connected");
            }
            // Empty credentials trigger a new user fetch, whose onUser callback pushes username
            // and password again.
            if (state instanceof EmptyCredentialsError) {
                userUseCase.user();
            } else if (state instanceof CertificateError) {
                if (VpnClientType.IPSEC.equals(vpnClientTypeUseCase.getVpnClientType())) {
                    loadIPsecCertificate(configUseCase.getConfig().getVpnClientsConfig().getIPsecClientConfig().getCertificateUrl());
                }
            } else if (state instanceof SessionEndedError) {
                // A trial user sees the remove-timer view now or, with no screen, the main
                // activity is started with the flag set so onActiveViewRouter shows it.
                if (UserType.isTrial(userType)) {
                    if (activeViewRouter != null) {
                        onShowTrialRemoveTimerPremiumView(activeViewRouter);
                    } else {
                        showTrialRemoveTimerPremiumView = true;
                        Intent mainViewIntent = new Intent(BaseVpnApplication.this, getMainActivity());
                        mainViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainViewIntent);
                    }
                    // Also armed so the view is shown once more after the next interstitial
                    // closes.
                    showTrialRemoveTimerPremiumViewAfterInterstitialClosed = true;
                } else if (UserType.isFree(userType)) {
                    // Free users get no trial view: both pending flags are cleared and the main
                    // screen is only brought forward.
                    showTrialRemoveTimerPremiumView = false;
                    showTrialRemoveTimerPremiumViewAfterInterstitialClosed = false;

                    popupMainView();
                }
            } else if (state instanceof NotInitializedError) {
                // IPsec that failed to initialise is recorded, removed from the offered types,
                // replaced by OpenVPN as a user choice, and the connect is retried with the
                // original byUser flag.
                if (VpnClientType.IPSEC.equals(vpnClientTypeUseCase.getVpnClientType())) {
                    applicationUseCase.setIPsecNotInitialized(true);
                    fixVpnClientTypes(configUseCase.getConfig());
                    // true as byUser keeps later config passes from switching back, while OpenVPN
                    // stays offered.
                    vpnClientTypeUseCase.setVpnClientType(VpnClientType.OPEN_VPN, true);
                    clientUseCase.connect(state.byUser());
                }
            }
        }
        // Updated only after all branches, because each one compares against the previous state.
        lastState = state;
        // Any state change withdraws a posted session warning.
        if (sessionWarning) {
            sessionWarning = false;
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(WARNING_NOTIFICATION_ID);
        }
    }

    /**
     * When billing is supported the premium subscription is checked at once, outside onConfig's 30
     * second throttle; otherwise an analytics event records the lack.
     */
    @Override
    public void onBillingSupported(boolean supported) {
        if (supported) {
            final String[] premiumIds = configUseCase.getConfig().getBillingConfig().getPremiumIds();
            if (premiumIds != null && premiumIds.length > 0) {
                billingUseCase.checkSubscription(premiumIds);
            }
        } else {
            analyticsUseCase.event("billing_not_supported");
        }
    }

    /**
     * Walks the purchases in order and hands the whole array to the first matching handler:
     * remove-timer IDs are tested before premium IDs for each purchase, and at most one handler
     * runs.
     */
    @Override
    public void onBillingPurchase(@NonNull Purchase[] purchases) {
        BillingConfig billingConfig = configUseCase.getConfig().getBillingConfig();
        // With no billing config every purchase is ignored.
        if (billingConfig != null) {
            for (Purchase purchase : purchases) {
                boolean isRemoveTimerPurchase = false;
                String[] removeTimerIds = billingConfig.getRemoveTimerIds();
                if (removeTimerIds != null) {
                    for (String removeTimerId : removeTimerIds) {
                        // Null IDs in the config list are skipped rather than compared.
                        if (removeTimerId != null && removeTimerId.equals(purchase.getId())) {
                            isRemoveTimerPurchase = true;
                            break;
                        }
                    }
                }
                if (isRemoveTimerPurchase) {
                    onRemoveTimerPurchase(purchases);
                    break;
                }
                boolean isPremiumPurchase = false;
                String[] premiumIds = billingConfig.getPremiumIds();
                if (premiumIds != null) {
                    for (String premiumId : premiumIds) {
                        if (premiumId != null && premiumId.equals(purchase.getId())) {
                            isPremiumPurchase = true;
                            break;
                        }
                    }
                }
                if (isPremiumPurchase) {
                    onPremiumPurchase(purchases);
                    break;
                }
            }
        }
    }

    /**
     * Upgrades a non-premium user whose purchases contain a bought one and reports them; a premium
     * user with none bought is only reported, without changing the type here.
     */
    private void onPremiumPurchase(@NonNull Purchase[] purchases) {
        boolean isPurchased = isPurchased(purchases);
        if (isPurchased && !UserType.isPremium(userUseCase.getUser().getType())) {
            userUseCase.setType(UserType.PREMIUM);
            userUseCase.subscription(purchases);
        } else if (!isPurchased && UserType.isPremium(userUseCase.getUser().getType())) {
            userUseCase.subscription(purchases);
        }
    }

    /**
     * Acts only when the timer flag disagrees with the purchase state: bought while the timer is
     * on turns it off, not bought while it is off turns it on.
     */
    private void onRemoveTimerPurchase(@NonNull Purchase[] purchases) {
        boolean isPurchased = isPurchased(purchases);
        // Example: isPurchased true and timerEnabled true are equal, so the timer is disabled, the
        // purchase reported and a 200 reply reloads the config.
        if (userUseCase.getUser().isTimerEnabled() == isPurchased) {
            userUseCase.setTimerEnabled(!isPurchased);
            userUseCase.purchase(purchases, new ResponseCallback<Integer>() {
                @Override
                public void onError(@NonNull Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onSuccess(@NonNull Integer responseCode) {
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        configUseCase.loadConfig(true);
                    }
                }
            });
        }
    }

    /**
     * True when any purchase in the array is bought, regardless of its ID; an empty array gives
     * false.
     */
    private boolean isPurchased(@NonNull Purchase[] purchases) {
        boolean isPurchased = false;
        for (Purchase purchase : purchases) {
            LoggerUtils.debug("BillingVpnApplication<isPurchased>: " + purchase.getId() + " = " + purchase.isPurchased());
            if (purchase.isPurchased()) {
                isPurchased = true;
                break;
            }
        }
        return isPurchased;
    }

    /**
     * Stores the current screen; a pending trial view takes priority, otherwise an event passed
     * through the launching intent is replayed once.
     */
    @Override
    public void onActiveViewRouter(@Nullable ViewRouter viewRouter) {
        this.activeViewRouter = viewRouter;
        if (this.activeViewRouter != null) {
            if (showTrialRemoveTimerPremiumView) {
                onShowTrialRemoveTimerPremiumView(this.activeViewRouter);
            } else {
                if (viewRouter instanceof Activity) {
                    Intent intent = ((Activity) viewRouter).getIntent();
                    // The extra is removed before replay, so reusing the same intent later does
                    // not fire the event again.
                    if (intent.hasExtra(EXTRA_EVENT)) {
                        final Serializable serializable = intent.getSerializableExtra(EXTRA_EVENT);
                        intent.removeExtra(EXTRA_EVENT);
                        final Event event = serializable instanceof Event ? (Event) serializable : null;
                        if (event != null) {
                            // The event is posted 500 ms later through a Handler on the calling
                            // thread's looper, instead of being fired while the screen is still
                            // being set up.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    eventUseCase.event(event);
                                }
                            }, 500);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the pending flag first, then shows the view only when the config names an active
     * premium trial ID; with none, the request is dropped.
     */
    protected void onShowTrialRemoveTimerPremiumView(@NonNull ViewRouter viewRouter) {
        showTrialRemoveTimerPremiumView = false;
        final String trialId = configUseCase.getConfig().getBillingConfig().getActivePremiumTrialId();
        if (!TextUtils.isEmpty(trialId)) {
            viewRouter.onShowView(RemoveTimerPremiumView.class, trialId);
        }
    }

    /**
     * Handles only WhatIsMyIpView, by opening the configured URL in the shared browser; any other
     * view class returns false.
     */
    @Override
    public boolean onShowView(@NonNull Class<?> viewClass, Object... args) {
        return WhatIsMyIpView.class == viewClass ? browser.openUrl(configUseCase.getConfig().getWhatIsMyIpUrl()) : false;
    }

    /**
     * Rebuilds all injections from config: existing ones are cleared, disabled entries are
     * skipped, and only block and timer injections are added, under their names.
     */
    private void onInjections(@Nullable InjectionData[] injections) {
        injectionModel.clear();
        if (injections != null) {
            for (InjectionData injectionData : injections) {
                if (injectionData.isEnabled()) {
                    if (injectionData instanceof BlockInjectionData) {
                        injectionModel.add(injectionData.getName(), createBlockInjection((BlockInjectionData) injectionData));
                    } else if (injectionData instanceof TimerInjectionData) {
                        injectionModel.add(injectionData.getName(), createTimerInjection((TimerInjectionData) injectionData));
                    }
                }
            }
        }
    }

    /**
     * Builds the pre and post actions independently; each one is null when its data is missing,
     * disabled, or of an action type createAction does not know.
     */
    private BlockInjection createBlockInjection(BlockInjectionData data) {
        BlockAction preAction = null;
        BlockInjectionActionData preActionData = data.getPreAction();
        if (preActionData != null) {
            Action action = preActionData.isEnabled() ? createAction(preActionData.getAction()) : null;
            if (action != null) {
                preAction = new BlockAction(action, DataConvertUtils.convertActionStatuses(preActionData.getStatuses()));
            }
        }
        BlockAction postAction = null;
        BlockInjectionActionData postActionData = data.getPostAction();
        if (postActionData != null) {
            Action action = postActionData.isEnabled() ? createAction(postActionData.getAction()) : null;
            if (action != null) {
                postAction = new BlockAction(action, DataConvertUtils.convertActionStatuses(postActionData.getStatuses()));
            }
        }
        return new BlockInjection(data.getName(), preAction, postAction);
    }

    /**
     * A null task array gives zero tasks; each task keeps its delay, period and execution count,
     * and its action may be null.
     */
    private TimerInjection createTimerInjection(TimerInjectionData data) {
        TimerInjectionTaskData[] taskDataArr = data.getTasks();
        TimerTask[] tasks = new TimerTask[taskDataArr != null ? taskDataArr.length : 0];
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = new TimerTask(
                    taskDataArr[i].getDelaySeconds(),
                    taskDataArr[i].getPeriodSeconds(),
                    taskDataArr[i].getExecTimes(),
                    createAction(taskDataArr[i].getAction())
            );
        }
        return new TimerInjection(tasks);
    }

    /**
     * Maps action data to an action by its type; null or unknown data returns null, since
     * instanceof is false for null.
     */
    @Nullable
    private Action createAction(ActionData actionData) {
        Action action = null;
        if (actionData instanceof InterstitialActionData) {
            InterstitialActionData data = (InterstitialActionData) actionData;
            action = new InterstitialAction(
                    interstitialModel,
                    data.isPreload(),
                    data.isShowForce(),
                    DataConvertUtils.convertShowBehavior(data.getShowBehavior()),
                    data.isShowOnlyLoaded(),
                    data.getDelayMillis(),
                    data.getTimeoutMillis(),
                    DataConvertUtils.convertAdProviders(data.getProviders())
            );
        } else if (actionData instanceof RewardedVideoActionData) {
            RewardedVideoActionData data = (RewardedVideoActionData) actionData;
            action = new RewardedVideoAction(
                    rewardedVideoModel,
                    data.isPreload(),
                    data.isShowForce(),
                    data.isShowOnlyLoaded(),
                    data.getDelayMillis(),
                    data.getTimeoutMillis(),
                    DataConvertUtils.convertAdProviders(data.getProviders())
            );
        } else if (actionData instanceof BrowserActionData) {
            // Browser actions share the application browser, so their URLs get the same
            // placeholder expansion as everything else.
            action = new BrowserAction(
                    browser,
                    ((BrowserActionData) actionData).getUrls()
            );
        }
        return action;
    }

    /**
     * Premium users and a missing ads config clear both banner slots; otherwise both banners come
     * from the config.
     */
    protected void onAdsConfig(@NonNull UserType userType, @Nullable AdsConfig adsConfig) {
        if (UserType.isPremium(userType) || adsConfig == null) {
            adsUseCase.setBannerAd(null);
            adsUseCase.setDisconnectBannerAd(null);
        } else {
            adsUseCase.setBannerAd(adsConfig.getBannerAd());
            adsUseCase.setDisconnectBannerAd(adsConfig.getDisconnectBannerAd());
        }
    }

    @Override
    public void onAdOpened(@NonNull IAdInfo adInfo) {

    }

    /**
     * After an interstitial closes, an armed trial request shows the view on the current screen or
     * leaves it pending for the next one, and is then disarmed.
     */
    @Override
    public void onAdClosed(@NonNull IAdInfo adInfo) {
        if (Ad.Type.INTERSTITIAL == adInfo.getType()) {
            if (showTrialRemoveTimerPremiumViewAfterInterstitialClosed) {
                if (activeViewRouter != null) {
                    onShowTrialRemoveTimerPremiumView(activeViewRouter);
                } else {
                    showTrialRemoveTimerPremiumView = true;
                }
                showTrialRemoveTimerPremiumViewAfterInterstitialClosed = false;
            }
        }
    }

    @Override
    public void onAdClicked(@NonNull IAdInfo adInfo) {

    }

    /**
     * Builds the ongoing VPN status notification; the title is the current client type's label,
     * and alert-once keeps repeated updates quiet.
     */
    @Override
    @NonNull
    public Notification getVpnStatusNotification(@NonNull String contentText, @Nullable String tickerText, long when) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        builder.setSmallIcon(getVpnStatusIcon());
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), this.getApplicationInfo().icon));
        builder.setContentTitle(VpnClientType.getLabel(vpnClientTypeUseCase.getVpnClientType()));
        builder.setContentText(contentText);

        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);
        // A zero timestamp leaves the builder's default time in place.
        if (when != 0) {
            builder.setWhen(when);
        }
        if (!TextUtils.isEmpty(tickerText)) {
            builder.setTicker(tickerText);
        }

        final Intent intent = new Intent(BaseVpnApplication.this, getMainActivity());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping opens the main activity, clearing anything above it in an existing task.
        PendingIntent contentIntent = PendingIntent.getActivity(BaseVpnApplication.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        return builder.build();
    }

    /**
     * Small icon for the status notification, supplied by the subclass.
     */
    @DrawableRes
    protected abstract int getVpnStatusIcon();

    /**
     * Only IPsec gets a profile here, read from the cached certificate file; if the file is
     * missing a download starts and null is returned, so the profile arrives later.
     */
    @Nullable
    protected InputStream getVpnClientProfile(@NonNull UserType userType, @NonNull VpnClientType vpnClientType) {
        if (VpnClientType.IPSEC.equals(vpnClientType)) {
            File file = getIPsecCertificateFile();
            if (file.exists()) {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            loadIPsecCertificate(configUseCase
                    .getConfig()
                    .getVpnClientsConfig()
                    .getIPsecClientConfig()
                    .getCertificateUrl());
        }
        return null;
    }

    /**
     * The certificate is kept under a fixed name in the app's private files directory, so each
     * download overwrites the previous one.
     */
    @NonNull
    private File getIPsecCertificateFile() {
        return new File(getFilesDir(), "ipsec.crt");
    }

    /**
     * Downloads the certificate asynchronously, copies the body to the file in 1024-byte chunks
     * and passes the saved file to the client as its profile; an empty URL does nothing.
     */
    private void loadIPsecCertificate(String certificateUrl) {
        if (!TextUtils.isEmpty(certificateUrl)) {
            new OkHttpClient()
                    .newCall(new Request.Builder().url(certificateUrl).build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                File file = getIPsecCertificateFile();
                                // Runs on OkHttp's callback thread, not the main thread; any
                                // failure while copying is only logged.
                                InputStream is = response.body().byteStream();
                                FileOutputStream fos = new FileOutputStream(file);
                                int read;
                                byte[] b = new byte[1024];
                                while ((read = is.read(b)) != -1) {
                                    fos.write(b, 0, read);
                                }
                                fos.flush();
                                fos.close();
                                is.close();
                                FileInputStream profileStream = new FileInputStream(file);
                                clientUseCase.setProfile(profileStream);
                                profileStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Posts a Wi-Fi alert while the VPN is down or failed, if the app has been unused and the last
     * alert is old enough; both intervals are in seconds.
     */
    @Override
    public void onWifiConnected() {
        if (VpnState.isDisconnected(clientUseCase.getState())
                || VpnState.isError(clientUseCase.getState())) {
            WifiAlertConfig config = configUseCase.getConfig().getWifiAlertConfig();
            if (config != null) {
                final long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                // Example: with an unused interval of 3600 and an alert interval of 86400, an app
                // last shown two hours ago and an alert two days ago pass both checks.
                if (now - applicationUseCase.getApplicationLastShowSeconds() >= config.getUnusedIntervalSeconds()
                        && now - applicationUseCase.getWifiAlertLastShowSeconds() >= config.getIntervalSeconds()) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

                    builder.setSmallIcon(android.R.drawable.stat_sys_warning);
                    builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), this.getApplicationInfo().icon));
                    builder.setContentTitle(config.getTitle());
                    builder.setContentText(config.getMessage());
                    builder.setTicker(config.getMessage());
                    builder.setAutoCancel(true);

                    // The click carries wifi_alert_clicked, which onActiveViewRouter replays and
                    // onEvent turns into a user connect.
                    Intent intent = new Intent(BaseVpnApplication.this, getMainActivity())
                            .putExtra(EXTRA_EVENT, Event.wifi_alert_clicked)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent contentIntent = PendingIntent.getActivity(BaseVpnApplication.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(contentIntent);

                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(WIFI_ALERT_NOTIFICATION_ID, builder.build());
                    // Stored only after posting, so the interval counts from the last alert
                    // actually shown.
                    applicationUseCase.setWifiAlertLastShowSeconds(now);
                    eventUseCase.event(Event.wifi_alert_show);
                }
            }
        }
    }

    /**
     * Every event is sent to analytics under its enum name; a Wi-Fi alert click also starts a
     * connection marked as user-started.
     */
    @Override
    public void onEvent(@NonNull Event event) {
        LoggerUtils.debug("BaseVpnApplication<onEvent>: " + event);
        analyticsUseCase.event(event.name());
        if (Event.wifi_alert_clicked.equals(event)) {
            clientUseCase.connect(true);
        }
    }

    /**
     * Completes the "launch" injection; free users are moved to the default location or, without
     * one, to the first listed location.
     */
    @Override
    public void onLaunched() {
        injectionModel.onPostAction("launch");
        if (UserType.isFree(userUseCase.getUser().getType())) {
            Location defaultLocation = defaultLocationUseCase.getLocation();
            if (defaultLocation != null) {
                locationUseCase.setLocation(defaultLocation);
            } else {
                Location[] locations = locationUseCase.getLocations();
                if (locations != null && locations.length > 0) {
                    locationUseCase.setLocation(locations[0]);
                }
            }
        }
    }

    /**
     * Every location change goes straight to the client's address list; null clears it.
     */
    @Override
    public void onLocation(@Nullable Location[] locations, @Nullable Location activeLocation) {
        setClientLocation(activeLocation);
    }

    @Override
    public void onLanguage(@Nullable String[] languages, @Nullable String language, boolean byUser) {
        // Resources are rebuilt for the chosen language; a null language keeps the application's
        // own context.
        localizationUseCase.updateResourcesContext(language != null ? Languages.updateContext(this, language) : this);
        localizationUseCase.setLanguage(language);
    }

    /**
     * Ends the session when a running timer reaches zero; otherwise, for free users, shows or
     * withdraws a warning as remaining time crosses warningTime.
     */
    @Override
    public void onSessionTimerTick(long total, long time, long warningTime) {
        // total above zero and time at zero means the timer ran out; the session end is reported
        // to the client as a SessionEndedError.
        if (total > 0 && time == 0) {
            clientUseCase.error(new SessionEndedError(total));
        } else if (UserType.isFree(userUseCase.getUser().getType())) {
            if (warningTime > 0) {
                // Remaining time rising above the warning threshold, for example after the timer
                // is reset, withdraws a posted warning.
                if (sessionWarning && time > warningTime) {
                    sessionWarning = false;
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(WARNING_NOTIFICATION_ID);
                } else if (!sessionWarning && time <= warningTime) {
                    // Posted once per crossing; the flag stops later ticks below the threshold
                    // from posting it again.
                    sessionWarning = true;
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

                    // One second is added before rounding down to minutes, so 59500 ms shows 1
                    // minute and 120000 ms shows 2.
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(time + 1000);
                    String message = getResources().getString(R.string.session_ended_warning, minutes);

                    builder.setSmallIcon(android.R.drawable.stat_sys_warning);
                    builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), this.getApplicationInfo().icon));
                    builder.setContentTitle(getString(R.string.warning));
                    builder.setContentText(message);
                    builder.setTicker(message);
                    builder.setAutoCancel(true);

                    Intent intent = new Intent(BaseVpnApplication.this, getMainActivity())
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent contentIntent = PendingIntent.getActivity(BaseVpnApplication.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(contentIntent);

                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(WARNING_NOTIFICATION_ID, builder.build());
                }
            }
        }
    }

    /**
     * Port for the client, chosen by the subclass from user type, client type and protocol.
     */
    @Nullable
    protected abstract String getVpnClientPort(@NonNull UserType userType, @NonNull VpnClientType vpnClientType,
                                               @NonNull Protocol protocol);
}
