/*
 * Marker for ad networks; its Type values are the keys of AdsConfig's networks map.
 */
package com.selrorex.model.ads;

public interface AdNetwork {

    enum Type {
        AD_MOB
    }
}
