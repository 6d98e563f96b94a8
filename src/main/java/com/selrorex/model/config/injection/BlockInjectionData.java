/*
 * Served injection of type "block": optional actions to run before and after a named step, either
 * of which may be null.
 */
package com.selrorex.model.config.injection;

import android.support.annotation.Nullable;

public final class BlockInjectionData extends InjectionData {

    private BlockInjectionActionData preAction;
    private BlockInjectionActionData postAction;

    @Nullable
    public BlockInjectionActionData getPreAction() {
        return preAction;
    }

    @Nullable
    public BlockInjectionActionData getPostAction() {
        return postAction;
    }
}
