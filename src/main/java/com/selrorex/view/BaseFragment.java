/*
 * Routes onShowView to the hosting activity when it is a ViewRouter; otherwise, including while
 * detached with a null activity, it returns false.
 */
package com.selrorex.view;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrorex.arch.ViewRouter;

public abstract class BaseFragment extends Fragment {

    public boolean onShowView(@NonNull Class<?> viewClass, Object... args) {
        return getActivity() instanceof ViewRouter && ((ViewRouter) getActivity()).onShowView(viewClass, args);
    }
}
