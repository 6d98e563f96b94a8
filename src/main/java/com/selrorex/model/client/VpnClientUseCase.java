/*
 * Owns the single active VpnClient, forwards commands and settings to it, and rebroadcasts the
 * states it reports to observers. setVpnClient swaps clients: the old one is detached and
 * disconnected, the new one gets this object as its listener, and states from any other client are
 * ignored. The last state is cached so that new observers and getState see it at once.
 */
package com.selrorex.model.client;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_vpn.Protocol;
import com.android.lib_vpn.VpnClient;
import com.android.lib_vpn.VpnState;

import de.blinkt.openvpn.OpenVpnClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.strongswan.android.StrongswanVpnClient;

public final class VpnClientUseCase implements VpnClient.Listener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Observer> observers = new ArrayList<>();
    /**
     * Starts as Disconnected and keeps the last state even after setVpnClient(null).
     */
    @NonNull
    private VpnState state = new VpnState.Disconnected();
    @Nullable
    private VpnClient client;

    public void subscribe(@NonNull Observer observer) {
        observers.add(observer);
        // A new observer receives the cached state at once.
        observer.onVpnClientStateChanged(state);
    }

    public void unsubscribe(@NonNull Observer observer) {
        observers.remove(observer);
    }

    @NonNull
    public VpnState getState() {
        return state;
    }

    @Nullable
    public VpnClient getClient() {
        return client;
    }

    public void setVpnClient(@Nullable VpnClient client) {
        VpnClient replaced = this.client;
        if (replaced != null) {
            // Detached first, so states the old client reports while disconnecting do not come
            // here; onState also drops any such state that was already posted.
            replaced.setListener(null);
            // A replaced client must not keep a tunnel up that nothing controls any more.
            replaced.disconnect(false);
        }
        this.client = client;
        // BaseVpnApplication hands the settings (profile, addresses, credentials, ...) to the new client right after.
        if (client != null) {
            client.setListener(this);
            // Only a swap pushes the new client's state right away, while the very first client
            // leaves the cached state as it is until that client reports.
            if (replaced != null) {
                onState(client, client.getState());
            }
        }
    }

    public void connect(boolean byUser) {
        // Commands sent while there is no client are silently ignored, and the same holds for
        // every forwarder below.
        if (client != null) {
            client.connect(byUser);
        }
    }

    public void disconnect(boolean byUser) {
        if (client != null) {
            client.disconnect(byUser);
        }
    }

    public void error(@NonNull VpnState.Error error) {
        if (client != null) {
            client.error(error);
        }
    }

    public void setDnsUrl(@Nullable String dnsUrl) {
        if (client != null) {
            client.setDnsUrl(dnsUrl);
        }
    }

    public void setProfile(@NonNull InputStream is) {
        if (client != null) {
            try {
                // Any exception thrown while setting the profile is logged and swallowed, so the
                // caller gets no sign of failure.
                client.setProfile(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setUsername(@Nullable String username) {
        if (client != null) {
            client.setUsername(username);
        }
    }

    public void setPassword(@Nullable String password) {
        if (client != null) {
            client.setPassword(password);
        }
    }

    public void setProtocol(@NonNull Protocol protocol) {
        // Protocol and port apply only to the OpenVPN client; with any other client, or none, the
        // call does nothing.
        if (client instanceof OpenVpnClient) {
            ((OpenVpnClient) client).setProtocol(protocol);
        }
    }

    public void setPort(@Nullable String port) {
        if (client instanceof OpenVpnClient) {
            ((OpenVpnClient) client).setPort(port);
        }
    }

    public void setSplitTunneling(boolean splitTunneling) {
        // Split tunneling applies only to the strongSwan client; with any other client, or none,
        // the call does nothing.
        if (client instanceof StrongswanVpnClient) {
            ((StrongswanVpnClient) client).setSplitTunneling(splitTunneling);
        }
    }

    public void setAddresses(@Nullable String[] addresses) {
        if (client != null) {
            client.setAddresses(addresses);
        }
    }

    @Override
    public void onVpnStateChanged(@NonNull final VpnClient client, @NonNull final VpnState state) {
        // Clients may report from other threads, and those reports are re-posted to the main
        // looper so that the state and the observers are updated there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onState(client, state);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onState(client, state);
                }
            });
        }
    }

    private void onState(@NonNull VpnClient client, @NonNull VpnState state) {
        // Drops states from a client that is no longer the current one, such as a callback posted
        // just before setVpnClient replaced it.
        if (client == this.client) {
            this.state = state;
            // Iterates over a copy, so observers may unsubscribe inside the callback.
            for (Observer observer : new ArrayList<>(observers)) {
                observer.onVpnClientStateChanged(state);
            }
        }
    }

    public interface Observer {
        /**
         * Called with each new state of the current client and once on subscribe.
         */
        void onVpnClientStateChanged(@NonNull VpnState state);
    }
}
