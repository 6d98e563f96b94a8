/*
 * Waits delayMillis, then polls url until it answers HTTP 200 or the retries run out, and reports
 * the address as connected, or a NoConnectionError, to the client on the UI thread. A single false
 * from the check loop covers both exhausted retries and an interrupted sleep.
 */
package com.android.lib_vpn;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.android.lib_vpn.error.NoConnectionError;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class IpAddressCheckingTask extends AsyncTask<Void, Void, Boolean> {
    private final VpnClient client;
    private final String address;
    private final String url;
    private final long delayMillis;
    private final long connectTimeoutMillis;
    private final long repeatIntervalMillis;
    private final int repeatMaxCount;

    IpAddressCheckingTask(@NonNull VpnClient client, @NonNull String address, @NonNull String url,
                          long delayMillis, long connectTimeoutMillis, long repeatIntervalMillis,
                          int repeatMaxCount) {
        this.client = client;
        this.address = address;
        this.url = url;
        this.delayMillis = delayMillis;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.repeatIntervalMillis = repeatIntervalMillis;
        this.repeatMaxCount = repeatMaxCount;
    }

    private boolean isReachable() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Only the connect timeout is set; a value of 0 means no connect timeout.
            connection.setConnectTimeout((int) connectTimeoutMillis);
            try {
                return HttpURLConnection.HTTP_OK == connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        client.onStateChanged(new VpnState.Connecting(VpnClient.STATUS_IP_ADDRESS_CHECKING));
    }

    @NonNull
    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Thread.sleep(delayMillis);
            // The first check plus up to repeatMaxCount retries: with repeatMaxCount 2, checks run
            // at count 0, 1 and 2 with a sleep between each, and the third failure returns false.
            for (int count = 0; !isReachable(); ++count) {
                if (count >= repeatMaxCount) {
                    return false;
                }
                Thread.sleep(repeatIntervalMillis);
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(@NonNull Boolean reachable) {
        if (reachable) {
            client.onIpAddressConnected(address);
        } else {
            // Goes through onStateChanged, unlike the failed lookup in DnsResolvingTask, which
            // calls error().
            client.onStateChanged(new NoConnectionError());
        }
    }
}
