/*
 * Models the VPN client's state as a small class tree. It has Disconnected, Connecting with a
 * status text, Connected with its address and creation time, Prepare, and Error, which stays open
 * for the error package's subclasses. The static is-checks are instanceof tests, so null gives
 * false.
 */
package com.android.lib_vpn;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class VpnState {
    private boolean byUser;

    public static boolean isConnected(@Nullable VpnState state) {
        return state instanceof Connected;
    }

    public static boolean isConnecting(@Nullable VpnState state) {
        return state instanceof Connecting;
    }

    public static boolean isDisconnected(@Nullable VpnState state) {
        return state instanceof Disconnected;
    }

    public static boolean isError(@Nullable VpnState state) {
        // Also true for every Error subclass, such as NoConnectionError.
        return state instanceof Error;
    }

    public boolean byUser() {
        return byUser;
    }

    /**
     * Package-private, so only lib_vpn code can mark a state; it defaults to false.
     */
    void setByUser(boolean byUser) {
        this.byUser = byUser;
    }

    public static final class Disconnected extends VpnState {
    }

    public static final class Connecting extends VpnState {
        private final String status;

        public Connecting(@NonNull String status) {
            this.status = status;
        }
    }

    public static final class Connected extends VpnState {
        private final String address;
        /**
         * Wall-clock milliseconds taken when the state object is constructed.
         */
        private final long timeMillis = System.currentTimeMillis();

        public Connected(@NonNull String address) {
            this.address = address;
        }

        @NonNull
        public String getAddress() {
            return address;
        }

        public long getTimeMillis() {
            return timeMillis;
        }
    }

    public static final class Prepare extends VpnState {
    }

    public static class Error extends VpnState {
    }
}
