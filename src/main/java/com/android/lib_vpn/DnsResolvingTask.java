/*
 * Resolves one host name into IP address strings for the VPN client off the UI thread. With no
 * dnsUrl it uses the system resolver; otherwise it sends a GET to dnsUrl?name=<host> and reads one
 * address per non-empty line. The UI-thread callbacks first report the resolving status, then pass
 * a non-empty result to setIpAddresses or end the attempt with NoConnectionError.
 */
package com.android.lib_vpn;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.lib_vpn.error.NoConnectionError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class DnsResolvingTask extends AsyncTask<String, Void, String[]> {
    private final VpnClient client;
    private final String dnsUrl;

    DnsResolvingTask(@NonNull VpnClient client, @Nullable String dnsUrl) {
        this.client = client;
        this.dnsUrl = dnsUrl;
    }

    @Override
    protected void onPreExecute() {
        client.onStateChanged(new VpnState.Connecting(VpnClient.STATUS_DNS_RESOLVING));
    }

    @Nullable
    @Override
    protected String[] doInBackground(String... addresses) {
        try {
            if (TextUtils.isEmpty(dnsUrl)) {
                // Only the first argument is used; an unknown host throws UnknownHostException, an
                // IOException, and yields null.
                InetAddress[] inetAddresses = InetAddress.getAllByName(addresses[0]);
                String[] ipAddresses = new String[inetAddresses.length];
                for (int i = 0; i < inetAddresses.length; ++i) {
                    ipAddresses[i] = inetAddresses[i].getHostAddress();
                }
                return ipAddresses;
            }
            // The host is URL-encoded, e.g. vpn.example.com gives dnsUrl?name=vpn.example.com, so
            // dnsUrl is expected to carry no query of its own.
            HttpURLConnection connection = (HttpURLConnection) new URL(dnsUrl + "?name="
                    + URLEncoder.encode(addresses[0], "UTF-8")).openConnection();
            try {
                // Any status but 200 counts as failure.
                if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                    return null;
                }
                List<String> ipAddresses = new ArrayList<>();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Lines are not checked as addresses; an empty body yields an empty array,
                    // which onPostExecute treats as failure.
                    if (!line.isEmpty()) {
                        ipAddresses.add(line);
                    }
                }
                return ipAddresses.toArray(new String[0]);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(@Nullable String[] ipAddresses) {
        if (ipAddresses != null && ipAddresses.length > 0) {
            client.setIpAddresses(ipAddresses);
        } else {
            // Not onStateChanged: its NoConnectionError branch would walk the IPs of the previous
            // address. error() ends the attempt and reports the error.
            client.error(new NoConnectionError());
        }
    }
}
