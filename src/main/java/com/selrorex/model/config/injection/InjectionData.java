package com.selrorex.model.config.injection;

public abstract class InjectionData {

    // "block" or "timer"; the config parser picks the subclass by it.
    private String type;
    private String name;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
