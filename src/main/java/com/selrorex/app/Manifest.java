/*
 * Holds the app's custom cloud messaging permission name as a constant.
 */
package com.selrorex.app;

@SuppressWarnings("unused")
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.freevpn.vpn_speed.permission.C2D_MESSAGE";
    }
}
