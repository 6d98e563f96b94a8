/*
 * Transport choice with exactly two values, UDP and TCP.
 */
package com.android.lib_vpn;

public enum Protocol {
    UDP, TCP
}
