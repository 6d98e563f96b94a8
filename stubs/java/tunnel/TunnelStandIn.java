// Stand-in for a device's VPN tunnel service, shared by the OpenVPN and strongSwan stand-ins: it reports the states
// a tunnel would and posts the status notification, and sends nothing.
package tunnel;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_vpn.VpnClient;
import com.android.lib_vpn.VpnClientDelegate;
import com.android.lib_vpn.VpnState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public abstract class TunnelStandIn extends VpnClient {
    private static final int NOTIFICATION_ID = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    // The profile also arrives from a download thread.
    protected volatile String profile;
    private String username;
    private String password;
    private String ipAddress;

    protected TunnelStandIn(@NonNull Context context) {
        super(context);
    }

    // The error the tunnel would fail with, or null when it comes up.
    @Nullable
    protected abstract VpnState.Error getConnectError();

    // What the status notification says after the address.
    @NonNull
    protected abstract String getDescription();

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
                VpnState.Error error = getConnectError();
                if (error != null) {
                    onStateChanged(error);
                    return;
                }
                Context app = context.getApplicationContext();
                if (app instanceof VpnClientDelegate) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
                            ((VpnClientDelegate) app).getVpnStatusNotification("Connected to " + connectIpAddress
                                    + getDescription(), null, System.currentTimeMillis()));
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

    @Override
    public void setUsername(@Nullable String username) {
        this.username = username;
    }
}
