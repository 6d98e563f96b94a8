package com.selrorex.model.config.injection.action;

public abstract class ActionData {

    // "interstitial", "rewarded_video" or "browser"; the config parser picks the subclass by it.
    private String type;
}
