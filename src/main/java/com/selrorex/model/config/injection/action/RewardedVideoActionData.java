/*
 * Action of type "rewarded_video". It adds nothing to the shared ad settings.
 */
package com.selrorex.model.config.injection.action;

public final class RewardedVideoActionData extends AdActionData {
}
