/*
 * One side, pre or post, of a served block injection: an enabled flag, the action to run, and the
 * status names that count as success. The action is built by the ActionData adapter in
 * ConfigLocalRepository.
 */
package com.selrorex.model.config.injection;

import android.support.annotation.Nullable;

import com.selrorex.model.config.injection.action.ActionData;

public final class BlockInjectionActionData {

    private boolean enabled;
    private ActionData action;
    // Action.Status names that let the blocked step go on.
    private String[] statuses;

    public boolean isEnabled() {
        return enabled;
    }

    @Nullable
    public ActionData getAction() {
        return action;
    }

    @Nullable
    public String[] getStatuses() {
        return statuses;
    }
}
