package com.selrorex.view;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.selrorex.arch.ViewRouter;

/**
 * show and dismiss are posted, because callers may run inside a fragment transaction (a state
 * reported from a fragment's onResume), where the manager refuses to commit at once. Posted, they
 * keep their call order and commit at once, so a show finds a dialog shown just before it.
 */
public abstract class BaseDialog extends DialogFragment {

    public static void show(@NonNull final FragmentManager manager, @NonNull final String tag,
                            @NonNull final Class<? extends BaseDialog> dialogClass) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Skipped when the manager is destroyed, when its state is saved (showNow would
                // throw), or when a dialog with this tag already exists. Repeated shows therefore
                // add a single dialog.
                if (!manager.isDestroyed() && !manager.isStateSaved() && manager.findFragmentByTag(tag) == null) {
                    try {
                        dialogClass.newInstance().showNow(manager, tag);
                    } catch (java.lang.InstantiationException | IllegalAccessException e) {
                        // dialogClass needs an accessible no-argument constructor. Otherwise the
                        // failure surfaces as IllegalStateException.
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }

    public static void dismiss(@NonNull final FragmentManager manager, @NonNull final String tag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = manager.findFragmentByTag(tag);
                if (fragment != null && !manager.isDestroyed()) {
                    // Allowing state loss lets a dismiss after the state is saved still remove the
                    // dialog. A restored state may bring it back.
                    manager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                }
            }
        });
    }

    public boolean onShowView(@NonNull Class<?> viewClass, Object... args) {
        // false when the activity is not a ViewRouter, including when getActivity is null.
        return getActivity() instanceof ViewRouter && ((ViewRouter) getActivity()).onShowView(viewClass, args);
    }
}
