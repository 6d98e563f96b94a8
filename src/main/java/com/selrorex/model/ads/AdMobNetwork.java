/*
 * The entry in AdsConfig's networks map, holding the app id for that network.
 */
package com.selrorex.model.ads;

public final class AdMobNetwork implements AdNetwork {

    private String appId;

    public String getAppId() {
        return appId;
    }
}
