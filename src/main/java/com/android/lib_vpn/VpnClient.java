/*
 * Runs a VPN connection through a chain of fallbacks: a list of location addresses, each looked up
 * by a background task into server IP addresses that are then tried in turn. connect() checks its
 * input and asks VpnPrepareActivity for permission, and onVpnPrepared then starts at the first
 * location. Subclasses do the tunnelling through onConnect, onDisconnect and setIpAddress, and
 * they report back through onStateChanged. That method retries on connection and authentication
 * errors, can start an address check after connecting, and forwards the current state to the
 * listener.
 */
package com.android.lib_vpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.lib_vpn.error.AuthenticationError;
import com.android.lib_vpn.error.EmptyAddressError;
import com.android.lib_vpn.error.EmptyCredentialsError;
import com.android.lib_vpn.error.NoConnectionError;
import com.android.lib_vpn.error.NoNetworkError;

import java.io.InputStream;

@SuppressWarnings("unused")
public abstract class VpnClient implements OnVpnPrepareCallback {
    /**
     * Authentication errors allowed per attempt: with 1, the first AuthenticationError moves to
     * the next server, and the second one is left as the final state.
     */
    private static final int MAX_AUTH_ERROR_COUNT = 1;

    protected static final String STATUS_ADDRESS_SWITCHING = "Location switching";
    protected static final String STATUS_DNS_RESOLVING = "Dns resolving";
    protected static final String STATUS_IP_ADDRESS_SWITCHING = "Server switching";
    protected static final String STATUS_IP_ADDRESS_CHECKING = "Server checking";
    protected static final String STATUS_CHANGE_IP = "Changing ip";

    protected final Context context;

    /**
     * Position in addresses of the location being tried; switchAddress() advances it and
     * onVpnPrepared() resets it to 0.
     */
    private int addressIndex;
    private String[] addresses;
    /**
     * Copied onto each new state, and cleared once a connected, disconnected or non-retried error
     * state is reached.
     */
    private boolean byUser;
    private int authErrorCount;
    /**
     * Set by error(); it replaces the Disconnected state that the subclass reports afterwards.
     */
    private VpnState.Error error;

    /**
     * Position in ipAddresses; setIpAddresses() resets it, switchIpAddress() advances it and
     * changeIp() wraps it around.
     */
    private int ipAddressIndex;
    private String[] ipAddresses;
    private boolean ipAddressCheckEnabled;
    private long ipAddressCheckDelayMillis;
    private long ipAddressCheckConnectTimeoutMillis;
    private long ipAddressCheckRepeatIntervalMillis;
    private int ipAddressCheckRepeatMaxCount;
    private String ipAddressCheckUrl;

    private String dnsUrl;
    private Listener listener;
    private VpnState state = new VpnState.Disconnected();
    private AsyncTask dnsResolvingTask;
    private AsyncTask ipAddressCheckingTask;

    protected VpnClient(@NonNull Context context) {
        this.context = context;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, this is treated as offline.
        return cm != null && cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Cancels both background tasks before handing off, so a late lookup or check cannot restart
     * or report a connection after teardown.
     */
    private void onDisconnect(boolean byUser, @Nullable VpnState.Error error) {
        if (dnsResolvingTask != null) {
            dnsResolvingTask.cancel(true);
            dnsResolvingTask = null;
        }

        if (ipAddressCheckingTask != null) {
            ipAddressCheckingTask.cancel(true);
            ipAddressCheckingTask = null;
        }

        this.byUser = byUser;
        this.error = error;

        onDisconnect();
    }

    /**
     * Called when every server of the current location has failed. Once the list is exhausted it
     * does nothing, so the error that triggered the retry stays as the reported state.
     */
    private void switchAddress() {
        if (addresses != null) {
            ++addressIndex;
            if (addressIndex < addresses.length) {
                onStateChanged(new VpnState.Connecting(STATUS_ADDRESS_SWITCHING));
                switchAddress(addresses[addressIndex]);
            }
        }
    }

    /**
     * Replaces any running lookup; with no network it stops at NoNetworkError instead.
     */
    private void switchAddress(@NonNull String address) {
        if (dnsResolvingTask != null) {
            dnsResolvingTask.cancel(true);
        }

        if (isNetworkAvailable()) {
            dnsResolvingTask = new DnsResolvingTask(this, dnsUrl).execute(address);
        } else {
            onStateChanged(new NoNetworkError());
        }
    }

    private void switchIpAddress(@NonNull String ipAddress) {
        setIpAddress(ipAddress);
        onConnect();
    }

    /**
     * Rotates to the next server while connected: with three servers, index 2 becomes 3 and then
     * wraps to 0. Resetting authErrorCount gives the new server its own retry allowance.
     */
    public final void changeIp() {
        if (VpnState.isConnected(state) && ipAddresses.length > 1) {
            authErrorCount = 0;
            ++ipAddressIndex;
            if (ipAddressIndex >= ipAddresses.length) {
                ipAddressIndex = 0;
            }
            onStateChanged(new VpnState.Connecting(STATUS_CHANGE_IP));
            switchIpAddress(ipAddresses[ipAddressIndex]);
        }
    }

    /**
     * Re-sends the current state if already connected or connecting. Otherwise it checks the
     * addresses and the credentials, and each failure ends in an error state. The stored error is
     * cleared before the Prepare state and the permission request.
     */
    public final void connect(boolean byUser) {
        if (VpnState.isConnected(state) || VpnState.isConnecting(state)) {
            if (listener != null) {
                listener.onVpnStateChanged(this, state);
            }
        } else if (addresses == null || addresses.length == 0) {
            onStateChanged(new EmptyAddressError());
        } else {
            String username = getUsername();
            String password = getPassword();
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                onStateChanged(new EmptyCredentialsError());
            } else {
                this.byUser = byUser;
                error = null;
                onStateChanged(new VpnState.Prepare());
                VpnPrepareActivity.prepare(context, this);
            }
        }
    }

    /**
     * Re-sends the state when there is nothing to stop; otherwise it tears down with no error
     * recorded.
     */
    public final void disconnect(boolean byUser) {
        if (VpnState.isDisconnected(state) || VpnState.isError(state)) {
            if (listener != null) {
                listener.onVpnStateChanged(this, state);
            }
        } else {
            onDisconnect(byUser, null);
        }
    }

    /**
     * Ignored when already disconnected or in error, so only the first failure of an active
     * connection is kept.
     */
    public void error(@NonNull VpnState.Error error) {
        if (!VpnState.isDisconnected(state) && !VpnState.isError(state)) {
            onDisconnect(false, error);
        }
    }

    @Nullable
    protected abstract String getPassword();

    @NonNull
    public final VpnState getState() {
        return state;
    }

    @Nullable
    protected abstract String getUsername();

    protected abstract void onConnect();

    protected abstract void onDisconnect();

    /**
     * Sets Connected directly rather than through onStateChanged, so no new address check starts;
     * the byUser flag kept by that method's early return is applied here and then cleared.
     */
    final void onIpAddressConnected(@NonNull String ipAddress) {
        state = new VpnState.Connected(ipAddress);
        state.setByUser(byUser);
        byUser = false;

        if (listener != null) {
            listener.onVpnStateChanged(this, state);
        }
    }

    /**
     * Stores the new state with the current byUser flag, applies retry and cleanup rules by state
     * kind, then notifies the listener.
     */
    protected final void onStateChanged(@NonNull VpnState state) {
        // A Disconnected state that arrives while an error is shown is dropped, so the error is
        // not overwritten by the teardown that follows it.
        if (!VpnState.isError(this.state) || !VpnState.isDisconnected(state)) {
            state.setByUser(byUser);
            this.state = state;

            if (VpnState.isConnected(state)) {
                if (ipAddressCheckEnabled && !TextUtils.isEmpty(ipAddressCheckUrl)) {
                    // The listener is notified once the address check completes; a check still
                    // pending for an earlier connection is cancelled first.
                    if (ipAddressCheckingTask != null) {
                        ipAddressCheckingTask.cancel(true);
                    }
                    ipAddressCheckingTask = new IpAddressCheckingTask(this,
                            ((VpnState.Connected) state).getAddress(),
                            ipAddressCheckUrl,
                            ipAddressCheckDelayMillis,
                            ipAddressCheckConnectTimeoutMillis,
                            ipAddressCheckRepeatIntervalMillis,
                            ipAddressCheckRepeatMaxCount)
                            .execute();
                    // The early return skips the listener and keeps byUser for the check's result.
                    return;
                } else {
                    byUser = false;
                }
            } else if (VpnState.isDisconnected(state)) {
                if (error != null) {
                    this.state = error;
                }
                byUser = false;
            } else if (VpnState.isError(state)) {
                // Connection failures move on to the next server without limit; authentication
                // failures do so only up to MAX_AUTH_ERROR_COUNT.
                if (state instanceof NoConnectionError) {
                    switchIpAddress();
                } else if (state instanceof AuthenticationError) {
                    ++authErrorCount;
                    if (authErrorCount <= MAX_AUTH_ERROR_COUNT) {
                        switchIpAddress();
                    }
                } else {
                    byUser = false;
                }
            }

            // Reports this.state, not the argument: if a retry above already moved to Connecting,
            // the listener gets that state again here instead of the error.
            if (listener != null) {
                listener.onVpnStateChanged(this, this.state);
            }
        }
    }

    @Override
    public final void onVpnInterrupted() {
        onStateChanged(new VpnState.Disconnected());
    }

    @Override
    public final void onVpnPrepared() {
        // Permission granted: restart from the first location with a fresh authentication
        // allowance.
        addressIndex = 0;
        authErrorCount = 0;
        switchAddress(addresses[addressIndex]);
    }

    public final void setAddresses(@Nullable String[] addresses) {
        this.addresses = addresses;
    }

    public final void setDnsUrl(@Nullable String dnsUrl) {
        this.dnsUrl = dnsUrl;
    }

    protected abstract void setIpAddress(@NonNull String ipAddress);

    public final void setIpAddressCheckConnectTimeoutMillis(long ipAddressCheckConnectTimeoutMillis) {
        this.ipAddressCheckConnectTimeoutMillis = ipAddressCheckConnectTimeoutMillis;
    }

    public final void setIpAddressCheckDelayMillis(long ipAddressCheckDelayMillis) {
        this.ipAddressCheckDelayMillis = ipAddressCheckDelayMillis;
    }

    public final void setIpAddressCheckEnabled(boolean ipAddressCheckEnabled) {
        this.ipAddressCheckEnabled = ipAddressCheckEnabled;
    }

    public final void setIpAddressCheckRepeatIntervalMillis(long ipAddressCheckRepeatIntervalMillis) {
        this.ipAddressCheckRepeatIntervalMillis = ipAddressCheckRepeatIntervalMillis;
    }

    public final void setIpAddressCheckRepeatMaxCount(int ipAddressCheckRepeatMaxCount) {
        this.ipAddressCheckRepeatMaxCount = ipAddressCheckRepeatMaxCount;
    }

    public final void setIpAddressCheckUrl(@Nullable String ipAddressCheckUrl) {
        this.ipAddressCheckUrl = ipAddressCheckUrl;
    }

    /**
     * Receives the server list for the current location and connects at once to its first entry.
     */
    final void setIpAddresses(@NonNull String[] ipAddresses) {
        this.ipAddresses = ipAddresses;
        ipAddressIndex = 0;
        switchIpAddress(ipAddresses[ipAddressIndex]);
    }


    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public abstract void setPassword(@Nullable String password);

    public abstract void setProfile(@NonNull InputStream is) throws Exception;

    public abstract void setUsername(@Nullable String username);

    /**
     * Advances to the next server and falls back to the next location when none are left; it does
     * nothing before any server list is set.
     */
    final void switchIpAddress() {
        if (ipAddresses != null) {
            ++ipAddressIndex;
            if (ipAddressIndex < ipAddresses.length) {
                onStateChanged(new VpnState.Connecting(STATUS_IP_ADDRESS_SWITCHING));
                switchIpAddress(ipAddresses[ipAddressIndex]);
            } else {
                switchAddress();
            }
        }
    }

    public interface Listener {
        void onVpnStateChanged(@NonNull VpnClient client, @NonNull VpnState state);
    }
}
