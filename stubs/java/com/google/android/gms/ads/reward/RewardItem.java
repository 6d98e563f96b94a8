// Stand-in for com.google.android.gms.ads.reward.RewardItem (play-services-ads 11.0.4): the app only passes it on.
package com.google.android.gms.ads.reward;

/**
 * Unlike the SDK's RewardItem, it has no getType or getAmount.
 */
public interface RewardItem {
}
