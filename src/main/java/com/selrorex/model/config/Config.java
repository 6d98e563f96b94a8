/*
 * Root object that ConfigLocalRepository builds from the served JSON. ConfigUseCase also uses an
 * instance of it as the fallback defaults. Fields created with new keep an object when the JSON
 * omits their key, because Gson calls the no-arg constructor and then overwrites only the keys it
 * finds. Every other object or array field is null when absent. Most setters exist so that code
 * can build a defaults object.
 */
package com.selrorex.model.config;

import android.support.annotation.Nullable;

import com.selrorex.model.ads.AdsConfig;
import com.selrorex.model.application.Location;
import com.selrorex.model.billing.BillingConfig;
import com.selrorex.model.browser_popup.BrowserPopupConfig;
import com.selrorex.model.client.VpnClientsConfig;
import com.selrorex.model.config.injection.InjectionData;
import com.selrorex.model.timer.SessionTimerConfig;

public class Config {
    /**
     * Servers that ConfigUseCase asks for the next config, tried in order. When this is null,
     * ConfigUseCase uses the domains of its defaults instead.
     */
    private String[] domains;
    private String userServiceDomain;
    private BrowserPopupConfig browserPopupConfig;
    /**
     * Created up front so that getVpnClientsConfig returns an object even for a config whose JSON
     * has no such section.
     */
    private VpnClientsConfig vpnClientsConfig = new VpnClientsConfig();
    private SessionTimerConfig sessionTimerConfig;
    /**
     * Each element is built by the type-dispatching adapter in ConfigLocalRepository, as
     * BlockInjectionData or TimerInjectionData.
     */
    private InjectionData[] injections;
    private AdsConfig adsConfig;
    private PreferencesConfig preferencesConfig = new PreferencesConfig();
    private Location[] fullLocations;
    private Location[] freeLocations;
    /**
     * Created up front, like the other initialized sections, so billing settings exist without a
     * JSON entry.
     */
    private BillingConfig billingConfig = new BillingConfig();
    private IpAddressCheck ipAddressCheck;
    private String whatIsMyIpUrl;
    private WifiAlertConfig wifiAlertConfig;
    private TrackingConfig trackingConfig = new TrackingConfig();

    public String[] getDomains() {
        return domains;
    }

    public void setDomains(String[] domains) {
        this.domains = domains;
    }

    public String getUserServiceDomain() {
        return userServiceDomain;
    }

    public void setUserServiceDomain(String userServiceDomain) {
        this.userServiceDomain = userServiceDomain;
    }

    public BrowserPopupConfig getBrowserPopupConfig() {
        return browserPopupConfig;
    }

    public VpnClientsConfig getVpnClientsConfig() {
        return vpnClientsConfig;
    }

    public SessionTimerConfig getSessionTimerConfig() {
        return sessionTimerConfig;
    }

    public void setSessionTimerConfig(SessionTimerConfig sessionTimerConfig) {
        this.sessionTimerConfig = sessionTimerConfig;
    }

    /**
     * Null when the JSON has no injections key. An empty array is different: it means the section
     * was present with no entries.
     */
    @Nullable
    public InjectionData[] getInjections() {
        return injections;
    }

    @Nullable
    public AdsConfig getAdsConfig() {
        return adsConfig;
    }

    public PreferencesConfig getPreferencesConfig() {
        return preferencesConfig;
    }

    public Location[] getFullLocations() {
        return fullLocations;
    }

    public Location[] getFreeLocations() {
        return freeLocations;
    }

    public BillingConfig getBillingConfig() {
        return billingConfig;
    }

    /**
     * Null when the section is absent, so callers must check before reading its settings.
     */
    @Nullable
    public IpAddressCheck getIpAddressCheck() {
        return ipAddressCheck;
    }

    public String getWhatIsMyIpUrl() {
        return whatIsMyIpUrl;
    }

    @Nullable
    public WifiAlertConfig getWifiAlertConfig() {
        return wifiAlertConfig;
    }

    public TrackingConfig getTrackingConfig() {
        return trackingConfig;
    }
}
