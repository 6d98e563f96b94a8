/*
 * Empty base of served actions. The ActionData adapter in ConfigLocalRepository maps "type" to a
 * subclass.
 */
package com.selrorex.model.config.injection.action;

public abstract class ActionData {
}
