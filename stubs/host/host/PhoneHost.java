// Plays the phone's part for the README's start command: Robolectric hosts the app, launched as a launcher would.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;

import com.selrorex.app.R;
import com.selrorex.app.view.MainActivity;
import com.selrorex.arch.Provider;
import com.selrorex.model.user.UserUseCase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneHost extends Phone {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        System.out.println("title:          " + text(activity.findViewById(R.id.toolbar_title)));
        System.out.println("user type:      " + Provider.get(UserUseCase.class).getUser().getType());
        System.out.println("fragment:       " + (fragment == null ? null : fragment.getClass().getSimpleName()));
        System.out.println("location:       " + text(activity.findViewById(R.id.btn_location)));
        System.out.println("connect switch: " + (((CompoundButton) activity.findViewById(R.id.btn_connect)).isChecked() ? "on" : "off"));
        System.out.println("error:          " + text(activity.findViewById(R.id.tv_error)));
        System.out.println("timer:          " + text(activity.findViewById(R.id.tv_session_timer)));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot:     " + png.getAbsolutePath());
    }
}
