/*
 * Base activity that swaps fragments only when the class changes, tints the status bar on Lollipop
 * and later, and forwards onShowView to the Application, which must implement ViewRouter.
 */
package com.selrorex.app.view;

import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.selrorex.arch.ViewRouter;

public abstract class BaseActivity extends AppCompatActivity implements ViewRouter {

    /**
     * Keeps the fragment under tag when it already has this class (callers ask on every user
     * callback); otherwise replaces it at once.
     */
    protected void replaceFragment(@IdRes int containerId, @NonNull String tag,
                                   @NonNull Class<? extends Fragment> fragmentClass) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment current = manager.findFragmentByTag(tag);
        // Exact class match: a subclass of fragmentClass counts as different and is replaced.
        if (current == null || current.getClass() != fragmentClass) {
            // commitNow runs at once, so a second call right after finds the new fragment under
            // tag and does nothing.
            manager.beginTransaction()
                    .replace(containerId, Fragment.instantiate(this, fragmentClass.getName()), tag)
                    .commitNow();
        }
    }

    protected void setStatusBarColor(@ColorRes int colorResId) {
        // Older versions keep their default status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorResId));
        }
    }

    @Override
    public boolean onShowView(@NonNull Class<?> viewClass, Object... args) {
        return ((ViewRouter) getApplication()).onShowView(viewClass, args);
    }
}
