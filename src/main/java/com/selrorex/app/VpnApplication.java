/*
 * Application subclass that builds the app's use cases and repositories at startup and registers
 * them with Provider before the base class's onCreate runs. It supplies the identity strings that
 * every remote repository sends, OpenVPN port and profile choices, and the status icon. It applies
 * ads config by initializing AdMob and tuning the shared AdsMonitor. Tracking config switches each
 * analytics service. It also handles the share view and builds an ordered address list for "cvn."
 * locations. Fields set in onCreate are read by the config callbacks, so those callbacks rely on
 * onCreate having run.
 */
package com.selrorex.app;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;

import com.android.lib_vpn.Protocol;
import com.selrorex.BaseVpnApplication;
import com.selrorex.app.model.analytics.FacebookAnalyticsUseCase;
import com.selrorex.app.model.analytics.FirebaseAnalyticsUseCase;
import com.selrorex.app.model.analytics.GoogleAnalyticsUseCase;
import com.selrorex.app.view.MainActivity;
import com.selrorex.arch.Provider;
import com.selrorex.crypt.Crypt;
import com.selrorex.model.ApiLocalizationRepository;
import com.selrorex.model.LaunchUseCase;
import com.selrorex.model.QueryParam;
import com.selrorex.model.ads.AdMobNetwork;
import com.selrorex.model.ads.AdNetwork;
import com.selrorex.model.ads.AdsConfig;
import com.selrorex.model.ads.AdsMonitor;
import com.selrorex.model.ads.AdsUseCase;
import com.selrorex.model.ads.interstitial.InterstitialModel;
import com.selrorex.model.ads.rewarded_video.RewardedVideoModel;
import com.selrorex.model.analytics.MultiAnalyticsUseCase;
import com.selrorex.model.application.ApplicationRepository;
import com.selrorex.model.application.ApplicationUseCase;
import com.selrorex.model.application.Location;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.billing.BillingUseCase;
import com.selrorex.model.browser_popup.BrowserPopupLocalRepository;
import com.selrorex.model.browser_popup.BrowserPopupRemoteRepository;
import com.selrorex.model.browser_popup.BrowserPopupUseCase;
import com.selrorex.model.client.RemoveTimerFlow;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.Config;
import com.selrorex.model.config.ConfigLocalRepository;
import com.selrorex.model.config.ConfigRemoteRepository;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.config.FacebookConfig;
import com.selrorex.model.config.FirebaseConfig;
import com.selrorex.model.config.GoogleConfig;
import com.selrorex.model.config.TrackingConfig;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.localization.LocalizationResources;
import com.selrorex.model.localization.LocalizationUseCase;
import com.selrorex.model.localization.SharedPreferencesRepository;
import com.selrorex.model.settings.ConnectOnBootUseCase;
import com.selrorex.model.settings.DefaultLocationUseCase;
import com.selrorex.model.settings.LanguageUseCase;
import com.selrorex.model.settings.OneClickConnectUseCase;
import com.selrorex.model.settings.ProtocolUseCase;
import com.selrorex.model.settings.SettingsRepository;
import com.selrorex.model.settings.SplitTunnelingUseCase;
import com.selrorex.model.settings.VibrateUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;
import com.selrorex.model.settings.WifiAlertUseCase;
import com.selrorex.model.timer.SessionTimerUseCase;
import com.selrorex.model.user.User;
import com.selrorex.model.user.UserLocalRepository;
import com.selrorex.model.user.UserRemoteRepository;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.utils.AppUtils;
import com.selrorex.utils.NavigationUtils;
import com.selrorex.utils.ReferrerUtils;
import com.selrorex.view.ShareView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class VpnApplication extends BaseVpnApplication {

    public final static String APPLICATION_NAME = "vpn_speed";

    public final static String DEVICE = Build.MODEL;
    /**
     * Build.VERSION.RELEASE is appended with no separator; a release of "9" gives "android9".
     */
    public final static String OS = "android" + Build.VERSION.RELEASE;
    public final static String VERSION = String.format(Locale.ENGLISH, "%s.%d", "1.8.2", 28);

    /**
     * Created in onCreate and shared by both ad models; onAdsConfig writes its interval, cover
     * duration and screen-off settings.
     */
    private AdsMonitor adsMonitor;
    private String deviceId;
    private ApiLocalizationRepository localizationRepository;
    private FirebaseAnalyticsUseCase firebaseAnalyticsUseCase;
    private GoogleAnalyticsUseCase googleAnalyticsUseCase;
    private FacebookAnalyticsUseCase facebookAnalyticsUseCase;

    /**
     * Each service counts as enabled only when its section is present and isEnabled is true. A
     * disabled Google or Facebook service gets null ids and custom dimension index 0. Firebase
     * receives the tags whether or not it is enabled.
     */
    private void onTrackingConfig(@NonNull TrackingConfig config) {

        FirebaseConfig firebaseConfig = config.getFirebaseConfig();
        boolean firebaseEnabled = firebaseConfig != null && firebaseConfig.isEnabled();
        firebaseAnalyticsUseCase.setEnabled(firebaseEnabled);
        firebaseAnalyticsUseCase.setTags(config.getTags());

        GoogleConfig googleConfig = config.getGoogleConfig();
        boolean googleEnabled = googleConfig != null && googleConfig.isEnabled();
        // The ternaries keep googleConfig getters from being called when the section is null.
        googleAnalyticsUseCase.setAnalyticsId(this, googleEnabled ? googleConfig.getAnalyticsId() : null);
        googleAnalyticsUseCase.setReferrerAnalyticsId(this, googleEnabled ? googleConfig.getReferrerAnalyticsId() : null);
        googleAnalyticsUseCase.setCustomDimensionTags(googleEnabled ? googleConfig.getTagsCustomDimensionIndex() : 0, config.getTags());

        FacebookConfig facebookConfig = config.getFacebookConfig();
        boolean facebookEnabled = facebookConfig != null && facebookConfig.isEnabled();
        facebookAnalyticsUseCase.setApplicationId(this, facebookEnabled ? facebookConfig.getApplicationId() : null);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, after the base context is attached and before onCreate, so
        // classes from secondary dex files can load.
        MultiDex.install(this);
    }

    @NonNull
    @Override
    public String getAppName() {
        return APPLICATION_NAME;
    }

    @NonNull
    @Override
    public String getDevice() {
        return DEVICE;
    }

    @NonNull
    @Override
    public String getDeviceIdentifier() {
        // Filled in by onCreate.
        return deviceId;
    }

    @NonNull
    @Override
    public Class<? extends Activity> getMainActivity() {
        return MainActivity.class;
    }

    @NonNull
    @Override
    public String getOS() {
        return OS;
    }

    @NonNull
    public String getShareLink() {
        // Builds the Play Store URL from the inherited crypt and this install's device id.
        return ReferrerUtils.getGooglePlayAppUrl(this, crypt, deviceId);
    }

    @NonNull
    @Override
    public String getVersion() {
        return VERSION;
    }

    @Nullable
    @Override
    protected String getVpnClientPort(@NonNull UserType type, @NonNull VpnClientType vpnClientType, @NonNull Protocol protocol) {
        // Only OpenVPN gets a port; UDP selects the UDP port and any other protocol the TCP port.
        // Other client types get null.
        if (VpnClientType.OPEN_VPN == vpnClientType) {
            return Protocol.UDP == protocol ? AppConfig.PORT_OPEN_VPN_UDP : AppConfig.PORT_OPEN_VPN_TCP;
        }
        return null;
    }

    @Nullable
    @Override
    protected InputStream getVpnClientProfile(@NonNull UserType userType, @NonNull VpnClientType vpnClientType) {
        if (VpnClientType.OPEN_VPN == vpnClientType) {
            // OpenVPN uses the bundled raw profile for every user type; other client types defer
            // to the base class.
            return getResources().openRawResource(R.raw.free);
        }
        return super.getVpnClientProfile(userType, vpnClientType);
    }

    @Override
    protected int getVpnStatusIcon() {
        return R.drawable.ic_security_shield_lock;
    }

    @Override
    protected void onAdsConfig(@NonNull UserType userType, @Nullable AdsConfig config) {
        // A null config skips AdMob setup and monitor tuning but still reaches the base class.
        if (config != null) {
            final AdNetwork adNetwork;
            if (config.getNetworks() != null) {
                adNetwork = config.getNetworks().get(AdNetwork.Type.AD_MOB);
            } else {
                adNetwork = null;
            }
            // instanceof is false for null, so AdMob is initialized only when the AD_MOB entry
            // exists and is an AdMobNetwork; ads are then muted at volume 0.
            if (adNetwork instanceof AdMobNetwork) {
                final String adMobAppId = ((AdMobNetwork) adNetwork).getAppId();
                MobileAds.initialize(this, adMobAppId);
                MobileAds.setAppVolume(0);
                MobileAds.setAppMuted(true);
            }
            // The monitor is tuned whenever a config arrives, even when no AdMob entry was found.
            adsMonitor.setIntervalMillis(config.getIntervalMillis());
            adsMonitor.setCoverDurationMillis(config.getCoverDurationMillis());
            adsMonitor.setShowOnScreenOff(config.isShowOnScreenOff());
        }
        super.onAdsConfig(userType, config);
    }

    @Override
    public void onConfig(@NonNull Config config) {
        // The base class handles the config first; tracking is optional, while the localization
        // domain is always set.
        super.onConfig(config);
        if (config.getTrackingConfig() != null) {
            onTrackingConfig(config.getTrackingConfig());
        }
        localizationRepository.setDomain(config.getUserServiceDomain());
    }

    @Override
    public void onCreate() {

        // Device id and monitor come first because the analytics, ad models and repositories below
        // take them.
        deviceId = AppUtils.getDeviceId(this);
        adsMonitor = new AdsMonitor(this);

        firebaseAnalyticsUseCase = new FirebaseAnalyticsUseCase(this, deviceId);
        googleAnalyticsUseCase = new GoogleAnalyticsUseCase();
        facebookAnalyticsUseCase = new FacebookAnalyticsUseCase();

        // One Crypt instance is registered and handed to every repository and the share link.
        Crypt crypt = new Crypt();

        // Read each time a request is built, so remote repositories always send the latest tags;
        // a config without its optional tracking section sends none.
        QueryParam<String> tagsParam = new QueryParam<String>() {
            @Override
            public String getValue() {
                // getValue runs each time a request is built, not while this object is created, so
                // configUseCase is read at request time.
                TrackingConfig trackingConfig = configUseCase.getConfig().getTrackingConfig();
                return trackingConfig != null ? trackingConfig.getTags() : null;
            }
        };

        QueryParam<Long> connectedTimeParam = new QueryParam<Long>() {
            @Override
            public Long getValue() {
                // Also read at request time, so each request carries the current total connected
                // seconds.
                return applicationUseCase.getTotalConnectedTimeSeconds();
            }
        };

        Provider.register(crypt);
        Provider.register(new LaunchUseCase());
        Provider.register(new InjectionModel());
        Provider.register(new SessionTimerUseCase());
        // The rewarded video and interstitial models share the same monitor.
        Provider.register(new RewardedVideoModel(new RewardedVideoFactory(this), adsMonitor));
        Provider.register(new InterstitialModel(new InterstitialViewFactory(this), adsMonitor));

        ApplicationRepository applicationRepository = new ApplicationRepository(this);
        Provider.register(new ApplicationUseCase(applicationRepository));
        Provider.register(new LocationUseCase(applicationRepository, null, null));

        Provider.register(
                new BrowserPopupUseCase(
                        this,
                        new BrowserPopupLocalRepository(this),
                        new BrowserPopupRemoteRepository(crypt, APPLICATION_NAME, deviceId)
                ));

        Provider.register(new AdsUseCase(new AppAdsFactory(this)));
        Provider.register(new EventUseCase());
        Provider.register(new MultiAnalyticsUseCase(firebaseAnalyticsUseCase, googleAnalyticsUseCase, facebookAnalyticsUseCase));

        // Config is cached in private preferences named after the package plus "_config"; the
        // remote repository sends the identity strings and both query params.
        Provider.register(new ConfigUseCase(
                new AppConfig(RemoveTimerFlow.REFERRER),
                new ConfigLocalRepository(crypt, getSharedPreferences(getPackageName() + "_config", MODE_PRIVATE)),
                new ConfigRemoteRepository(crypt, APPLICATION_NAME, deviceId, OS, DEVICE, VERSION, tagsParam, connectedTimeParam)
        ));

        SettingsRepository settingsRepository = new SettingsRepository(this);

        Provider.register(new LanguageUseCase(settingsRepository, null, null));
        // These boolean settings default to off.
        Provider.register(new OneClickConnectUseCase(settingsRepository, false));
        Provider.register(new ConnectOnBootUseCase(settingsRepository, false));
        Provider.register(new VibrateUseCase(settingsRepository, false));
        Provider.register(new WifiAlertUseCase(settingsRepository, false));
        Provider.register(new DefaultLocationUseCase(settingsRepository, null, null));
        // OpenVPN and IPSec are the offered clients, with IPSec as the default; UDP and TCP are
        // the protocols, with UDP as the default.
        VpnClientType[] types = {VpnClientType.OPEN_VPN, VpnClientType.IPSEC};
        Provider.register(new VpnClientTypeUseCase(settingsRepository, types, VpnClientType.IPSEC));
        Provider.register(new ProtocolUseCase(settingsRepository, new Protocol[]{Protocol.UDP, Protocol.TCP}, Protocol.UDP));
        Provider.register(new SplitTunnelingUseCase(settingsRepository, false));

        Provider.register(new UserUseCase(
                new User(),
                new UserLocalRepository(this),
                new UserRemoteRepository(crypt, APPLICATION_NAME, deviceId, OS, DEVICE, deviceId, VERSION, tagsParam, connectedTimeParam)
        ));
        Provider.register(new VpnClientUseCase());
        Provider.register(new BillingUseCase(this, deviceId));

        // One Gson instance is shared by the localization API repository and its preferences
        // cache.
        Gson gson = new GsonBuilder().create();
        // Kept in a field so onConfig can point it at the user service domain.
        localizationRepository = new ApiLocalizationRepository(gson, crypt, APPLICATION_NAME, deviceId, OS, DEVICE, VERSION, tagsParam, connectedTimeParam);
        Provider.register(new LocalizationUseCase(
                new LocalizationResources(this, R.string.class),
                localizationRepository,
                new SharedPreferencesRepository(getSharedPreferences(getPackageName() + "_user", MODE_PRIVATE), gson)
        ));

        // Called last, so every registration above is complete when the base class's onCreate
        // runs.
        super.onCreate();
    }

    @Override
    public boolean onShowView(@NonNull Class<?> iface, Object... params) {
        // ShareView is handled here by sharing the localized "share_text", a blank line and the
        // link; any other interface goes to the base class.
        if (ShareView.class == iface) {
            NavigationUtils.share(this, getLocalizationString("share_text") + "\n\n" + getShareLink());
            return true;
        } else {
            return super.onShowView(iface, params);
        }
    }

    @Override
    protected void setClientLocation(@Nullable Location location) {
        // Only "cvn." addresses get an address list; any other location, or a null location list,
        // falls through to the base class.
        if (location != null && location.getAddress().startsWith("cvn.")) {
            Location[] locations = locationUseCase.getLocations();
            if (locations != null) {
                // Selected address first, the other locations shuffled as fallbacks
                List<String> addresses = new ArrayList<>();
                for (Location other : locations) {
                    // The selected location is matched with equals. For a selected cvn.a among
                    // cvn.a, B and C, B and C are shuffled and cvn.a is put first.
                    if (!other.equals(location)) {
                        addresses.add(other.getAddress());
                    }
                }
                Collections.shuffle(addresses);
                // The selected address is inserted after the shuffle, so it always stays first.
                addresses.add(0, location.getAddress());
                clientUseCase.setAddresses(addresses.toArray(new String[addresses.size()]));
                // Returning here skips the base class's handling of the location.
                return;
            }
        }
        super.setClientLocation(location);
    }

}
