/*
 * Routes to a view given its class and optional arguments, and returns a boolean result.
 */
package com.selrorex.arch;

import android.support.annotation.NonNull;

public interface ViewRouter {

    boolean onShowView(@NonNull Class<?> viewClass, Object... args);
}
