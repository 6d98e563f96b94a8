/*
 * Holds the VPN client choice from the served config: the selectable types, the chosen type, a DNS
 * url and a settings object per protocol. Gson runs the no-arg constructor first, so the
 * initialized fields keep their defaults when the JSON omits them.
 */
package com.selrorex.model.client;

public final class VpnClientsConfig {
    /**
     * Starts as every enum constant. A served list replaces it, and the setter can replace it too.
     */
    private VpnClientType[] vpnClientTypes = VpnClientType.values();
    /**
     * IPSEC unless the JSON names another type. There is no setter, so only deserialization
     * changes it.
     */
    private VpnClientType vpnClientType = VpnClientType.IPSEC;
    private String dnsUrl;
    private OpenVpnClientConfig openVpnClientConfig = new OpenVpnClientConfig();
    private IPsecClientConfig ipsecClientConfig = new IPsecClientConfig();

    public VpnClientType[] getVpnClientTypes() {
        return vpnClientTypes;
    }

    public void setVpnClientTypes(VpnClientType[] vpnClientTypes) {
        this.vpnClientTypes = vpnClientTypes;
    }

    public VpnClientType getVpnClientType() {
        return vpnClientType;
    }

    public String getDnsUrl() {
        return dnsUrl;
    }

    public OpenVpnClientConfig getOpenVpnClientConfig() {
        return openVpnClientConfig;
    }

    public IPsecClientConfig getIPsecClientConfig() {
        return ipsecClientConfig;
    }
}
