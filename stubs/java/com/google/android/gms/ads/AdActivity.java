// Stand-in for com.google.android.gms.ads.AdActivity (play-services-ads 11.0.4): the full-screen ad, a plain placeholder screen.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public final class AdActivity extends Activity {
    // The closing callback of the full-screen ad shown last; it runs once, on finish or destroy.
    private static Runnable onClosed;

    static void show(Context context, Runnable closed) {
        onClosed = closed;
        context.startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Ad");
        text.setGravity(Gravity.CENTER);
        setContentView(text);
    }

    @Override
    public void finish() {
        close();
        super.finish();
    }

    // Before super, so the closed callback comes ahead of the lifecycle callbacks' onActivityDestroyed.
    @Override
    protected void onDestroy() {
        close();
        super.onDestroy();
    }

    private static void close() {
        Runnable closed = onClosed;
        onClosed = null;
        if (closed != null) {
            closed.run();
        }
    }
}
