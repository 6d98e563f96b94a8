// Stand-in for the IPsec tunnel of the device (strongSwan's VpnService): it reports the states a tunnel would, sends nothing.
package org.strongswan.android;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.lib_vpn.VpnClient;
import com.android.lib_vpn.VpnClientDelegate;
import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.CertificateError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class StrongswanVpnClient extends VpnClient {
    private static final int NOTIFICATION_ID = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    // The CA certificate; it also arrives from the download thread.
    private volatile String profile;
    private String username;
    private String password;
    private String ipAddress;
    private String remoteId;
    private boolean splitTunneling;

    public StrongswanVpnClient(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    protected String getPassword() {
        return password;
    }

    @Nullable
    @Override
    protected String getUsername() {
        return username;
    }

    @Override
    protected void onConnect() {
        final String connectIpAddress = ipAddress;
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(profile)) {
                    onStateChanged(new CertificateError());
                    return;
                }
                Context app = context.getApplicationContext();
                if (app instanceof VpnClientDelegate) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
                            ((VpnClientDelegate) app).getVpnStatusNotification("Connected to " + connectIpAddress
                                    + " as " + remoteId + (splitTunneling ? ", split tunnelling" : ""),
                                    null, System.currentTimeMillis()));
                }
                onStateChanged(new VpnState.Connected(connectIpAddress));
            }
        });
    }

    @Override
    protected void onDisconnect() {
        handler.removeCallbacksAndMessages(null);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        onStateChanged(new VpnState.Disconnected());
    }

    @Override
    protected void setIpAddress(@NonNull String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public void setPassword(@Nullable String password) {
        this.password = password;
    }

    @Override
    public void setProfile(@NonNull InputStream is) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        profile = out.toString("UTF-8");
    }

    public void setRemoteId(@Nullable String remoteId) {
        this.remoteId = remoteId;
    }

    public void setSplitTunneling(boolean splitTunneling) {
        this.splitTunneling = splitTunneling;
    }

    @Override
    public void setUsername(@Nullable String username) {
        this.username = username;
    }
}
