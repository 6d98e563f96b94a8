/*
 * Runs an action and turns its status into an injection result: SUCCESS when the status is in the
 * given set, FAILURE otherwise.
 */
package com.selrorex.model.injection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.injection.action.Action;

import java.util.Set;

public final class BlockAction {

    private final Action action;
    private final Set<Action.Status> statuses;

    public BlockAction(@NonNull Action action, @NonNull Set<Action.Status> statuses) {
        this.action = action;
        this.statuses = statuses;
    }

    void run(@NonNull final String place, @Nullable final BlockInjection.Callback callback) {
        action.run(new Action.Completion() {
            @Override
            public void onComplete(@NonNull Action.Status status) {
                if (callback != null) {
                    // For example, with statuses {SHOWN, REWARDED} a SKIPPED ad gives FAILURE.
                    // Without a callback the action still runs and its status is discarded.
                    callback.onFinish(place, statuses.contains(status) ? Injection.Result.SUCCESS : Injection.Result.FAILURE);
                }
            }
        });
    }
}
