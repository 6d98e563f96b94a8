/*
 * Base main-screen view, able to open other screens through ViewRouter.
 */
package com.selrorex.view;

import com.selrorex.arch.ViewRouter;

public interface MainTypeView extends ViewRouter {
}
