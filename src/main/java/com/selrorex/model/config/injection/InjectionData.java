/*
 * Fields shared by served injections. The concrete subclass is chosen from the JSON "type" member.
 */
package com.selrorex.model.config.injection;

public abstract class InjectionData {

    private String name;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
