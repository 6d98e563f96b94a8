/*
 * Pairs optional pre and post actions with a place name. onPreAction always reports to its
 * callback when one is given, reporting SUCCESS at once if there is no pre action. onPostAction
 * runs its action with no callback, so its outcome is never reported.
 */
package com.selrorex.model.injection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.utils.LoggerUtils;

public final class BlockInjection {

    private final String name;
    @Nullable
    private final BlockAction preAction;
    @Nullable
    private final BlockAction postAction;

    public BlockInjection(@NonNull String name, @Nullable BlockAction preAction, @Nullable BlockAction postAction) {
        this.name = name;
        this.preAction = preAction;
        this.postAction = postAction;
    }

    void onPreAction(@Nullable Callback callback) {
        if (preAction != null) {
            // The place name passed on is this injection's name, so the callback reports it under
            // that name.
            preAction.run(name, callback);
        } else if (callback != null) {
            callback.onFinish(name, Injection.Result.SUCCESS);
        }
    }

    void onPostAction() {
        if (postAction != null) {
            postAction.run(name, null);
        }
    }

    /**
     * A concrete class whose default only logs. Callers subclass it and override onFinish to act
     * on the result.
     */
    public static class Callback {

        public void onFinish(@NonNull String place, @NonNull Injection.Result result) {
            LoggerUtils.debug("BlockInjection<onFinish>: " + place + " = " + result);
        }
    }
}
