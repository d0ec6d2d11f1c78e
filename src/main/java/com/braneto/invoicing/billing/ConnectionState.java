/*
 * The three states a billing client connection can report.
 */
package com.braneto.invoicing.billing;

public enum ConnectionState {
    SUPPORTED,
    NOT_SUPPORTED,
    DISCONNECTED
}
