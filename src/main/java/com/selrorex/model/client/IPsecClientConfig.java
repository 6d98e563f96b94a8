/*
 * Read-only holder of IPsec client settings: the split-tunneling flag, profile id, user prefix and
 * certificate URL.
 */
package com.selrorex.model.client;

public final class IPsecClientConfig {
    private boolean splitTunneling;
    private String profileId;
    private String userPrefix;
    private String certificateUrl;

    public boolean isSplitTunneling() {
        return splitTunneling;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getUserPrefix() {
        return userPrefix;
    }

    public String getCertificateUrl() {
        return certificateUrl;
    }
}
