// The phone's part shared by the start and the tests: the stand-in backend up, then the app launched from the launcher.
package host;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.lib_vpn.VpnState;
import com.google.android.gms.ads.AdActivity;
import com.selrorex.app.AppConfig;
import com.selrorex.app.view.MainActivity;
import com.selrorex.arch.Provider;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.user.UserUseCase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowVpnService;

import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class Phone {

    protected BackendServer backend;

    @Before
    public void startBackend() {
        backend = BackendServer.start(Integer.getInteger("http.proxyPort"), Integer.getInteger("https.proxyPort"));
        // The user has already allowed the VPN connection.
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    // Launches MainActivity as the launcher does and waits for the served config and the user.
    public static MainActivity launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(pkg, found.get(0).activityInfo.name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Provider.get(UserUseCase.class).getUser().getUsername() != null
                        && !(Provider.get(ConfigUseCase.class).getConfig() instanceof AppConfig);
            }
        });
        return activity;
    }

    // Runs the main looper until the condition holds; network answers arrive on it from other threads.
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Closes the full-screen ad that was started, if one was; true when it closed one.
    public static boolean closeAd() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent ad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (ad == null || !AdActivity.class.getName().equals(ad.getComponent().getClassName())) {
            return false;
        }
        Robolectric.buildActivity(AdActivity.class, ad).setup().get().finish();
        return true;
    }

    // Closes the "connect" interstitial if one opens, and waits until the VPN state is one of these.
    @SafeVarargs
    public static void waitForState(final Class<? extends VpnState>... states) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                closeAd();
                for (Class<? extends VpnState> state : states) {
                    if (state.isInstance(Provider.get(VpnClientUseCase.class).getState())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    // The text a view shows, or "(none)" where it shows none.
    public static String text(View view) {
        return view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "(none)";
    }
}
