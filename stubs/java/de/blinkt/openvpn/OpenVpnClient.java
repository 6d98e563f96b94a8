// Stand-in for the OpenVPN tunnel of the device (ics-openvpn's VpnService): it reports the states a tunnel would, sends nothing.
package de.blinkt.openvpn;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_vpn.Protocol;
import com.android.lib_vpn.VpnClient;
import com.android.lib_vpn.VpnClientDelegate;
import com.android.lib_vpn.VpnState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class OpenVpnClient extends VpnClient {
    private static final int NOTIFICATION_ID = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String profile;
    private String username;
    private String password;
    private String ipAddress;
    private Protocol protocol;
    private String port;

    public OpenVpnClient(@NonNull Context context) {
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
                Context app = context.getApplicationContext();
                if (app instanceof VpnClientDelegate) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
                            ((VpnClientDelegate) app).getVpnStatusNotification("Connected to " + connectIpAddress
                                    + ":" + port + " " + protocol, null, System.currentTimeMillis()));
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

    public void setPort(@Nullable String port) {
        this.port = port;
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

    public void setProtocol(@NonNull Protocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public void setUsername(@Nullable String username) {
        this.username = username;
    }
}
