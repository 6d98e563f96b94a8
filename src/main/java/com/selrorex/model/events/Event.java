/*
 * Events that EventUseCase delivers to its observers.
 */
package com.selrorex.model.events;

public enum Event {
    INSTALLED_FROM_REFERRER,
    wifi_alert_clicked,
    wifi_alert_show,
    remove_timer_billing_not_supported
}
