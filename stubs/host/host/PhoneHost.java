// Plays the phone's part for the README's start command: Robolectric hosts the app, launched as a launcher would.
package host;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selrorex.app.R;
import com.selrorex.app.AppConfig;
import com.selrorex.app.view.MainActivity;
import com.selrorex.arch.Provider;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.user.UserUseCase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneHost {

    private BackendServer backend;

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        backend = BackendServer.start(Integer.getInteger("http.proxyPort"));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(pkg, found.get(0).activityInfo.name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && (Provider.get(UserUseCase.class).getUser().getUsername() == null
                || Provider.get(ConfigUseCase.class).getConfig() instanceof AppConfig)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        System.out.println("title:          " + text(activity, R.id.toolbar_title));
        System.out.println("user type:      " + Provider.get(UserUseCase.class).getUser().getType());
        System.out.println("fragment:       " + (fragment == null ? null : fragment.getClass().getSimpleName()));
        System.out.println("location:       " + text(activity, R.id.btn_location));
        System.out.println("connect switch: " + (((CompoundButton) activity.findViewById(R.id.btn_connect)).isChecked() ? "on" : "off"));
        System.out.println("error:          " + text(activity, R.id.tv_error));
        System.out.println("timer:          " + text(activity, R.id.tv_session_timer));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot:     " + png.getAbsolutePath());
    }

    private static String text(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "(none)";
    }
}
