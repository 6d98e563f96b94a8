/*
 * Checks how VpnClient moves through resolved IPs and addresses when a connection fails. The tests
 * use Tunnel, a VpnClient whose onConnect records the IP it was handed. It then posts to the main
 * looper either Connected for a reachable IP or the chosen error. start gives the client a DNS URL
 * and two addresses and calls connect, and settle waits until the state is Connected or an error.
 * The recorded tried lists show the order of attempts: the IPs of the first address, then those of
 * the next.
 */
package com.android.lib_vpn;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.android.lib_vpn.error.AuthenticationError;
import com.android.lib_vpn.error.NoConnectionError;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VpnClientTest extends Phone {

    @Test
    public void connectionErrorsMoveToTheNextIpThenTheNextAddress() {
        // Only .30 is reachable, so .10 and .11 of the first address fail with a connection error
        // and the client goes on to the second address, whose .30 connects.
        Tunnel tunnel = connect(new NoConnectionError(), "192.0.2.30");
        assertEquals(Arrays.asList("192.0.2.10", "192.0.2.11", "192.0.2.30"), tunnel.tried);
        assertEquals("192.0.2.30", ((VpnState.Connected) tunnel.getState()).getAddress());
    }

    @Test
    public void oneAuthenticationErrorIsRetriedTheSecondIsReported() {
        // No IP is reachable. The authentication error on .10 is retried on .11, and the second
        // error ends the attempt, so the second address is never tried.
        Tunnel tunnel = connect(new AuthenticationError());
        assertEquals(Arrays.asList("192.0.2.10", "192.0.2.11"), tunnel.tried);
        assertTrue(tunnel.getState() instanceof AuthenticationError);
    }

    // The first IP fails while its address check is pending; only the next IP's check reports Connected.
    @Test
    public void aNewConnectionCancelsThePendingIpCheck() {
        // Both IPs are reachable, so any failure has to be reported by the test itself.
        final Tunnel tunnel = new Tunnel(new NoConnectionError(), Arrays.asList("192.0.2.10", "192.0.2.11"));
        tunnel.setIpAddressCheckEnabled(true);
        tunnel.setIpAddressCheckUrl("https://accounts-api.example/ping");
        tunnel.setIpAddressCheckDelayMillis(1000);
        start(tunnel);
        // Waits until the first onConnect has run, so only .10 has been tried.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tunnel.tried.size() == 1;
            }
        });
        // Runs the posted report, so .10 becomes Connected while its delayed address check is
        // still waiting.
        shadowOf(Looper.getMainLooper()).idle();
        // Reports a connection error for .10 during that wait, so the client moves on to .11.
        tunnel.onStateChanged(new NoConnectionError());
        settle(tunnel);
        // Passes only if the final Connected carries .11, the IP tried second.
        assertEquals("192.0.2.11", ((VpnState.Connected) tunnel.getState()).getAddress());
    }

    /**
     * Builds a Tunnel that fails with the given error everywhere except the listed IPs, starts it
     * and waits until it settles.
     */
    private static Tunnel connect(VpnState.Error failure, String... reachable) {
        Tunnel tunnel = new Tunnel(failure, Arrays.asList(reachable));
        start(tunnel);
        settle(tunnel);
        return tunnel;
    }

    private static void start(Tunnel tunnel) {
        tunnel.setDnsUrl("http://dns.vpn-speed.example/resolve");
        tunnel.setAddresses(new String[]{"cvn.us.vpn-speed.example", "cvn.nl.vpn-speed.example"});
        tunnel.connect(true);
    }

    private static void settle(final Tunnel tunnel) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the state is Connected or any error.
                return VpnState.isConnected(tunnel.getState()) || VpnState.isError(tunnel.getState());
            }
        });
    }

    // Reaches only the given IPs; connecting to any other fails with the given error.
    private static final class Tunnel extends VpnClient {
        /**
         * The IPs passed to onConnect, in call order.
         */
        private final List<String> tried = new ArrayList<>();
        private final VpnState.Error failure;
        private final List<String> reachable;
        /**
         * The IP from the latest setIpAddress call; onConnect reads it.
         */
        private String ipAddress;

        Tunnel(VpnState.Error failure, List<String> reachable) {
            super(RuntimeEnvironment.getApplication());
            this.failure = failure;
            this.reachable = reachable;
        }

        @Override
        protected String getPassword() {
            return "secret";
        }

        @Override
        protected String getUsername() {
            return "user";
        }

        @Override
        protected void onConnect() {
            // Copied to a local, so the posted report uses this attempt's IP even if setIpAddress
            // changes the field before the runnable runs.
            final String ip = ipAddress;
            tried.add(ip);
            // Posting makes the result arrive after onConnect returns, so tests must let the main
            // looper run before the state changes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onStateChanged(reachable.contains(ip) ? new VpnState.Connected(ip) : failure);
                }
            });
        }

        @Override
        protected void onDisconnect() {
        }

        @Override
        protected void setIpAddress(@NonNull String ipAddress) {
            this.ipAddress = ipAddress;
        }

        /**
         * The credential and profile setters ignore their input, since Tunnel never uses them.
         */
        @Override
        public void setPassword(String password) {
        }

        @Override
        public void setProfile(@NonNull InputStream is) {
        }

        @Override
        public void setUsername(String username) {
        }
    }
}
