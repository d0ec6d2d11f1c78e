/*
 * Records a payment's reference, parties, method, amount, fee and total, and exposes its
 * epoch-second creation and paid times as Dates and its number as an APY label.
 */
package com.braneto.invoicing.model;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class Payment extends BaseEntity implements Serializable {

    public Long number;
    public String reference;
    public int createdAt;
    public int paidAt;
    public double amount;
    public String method;
    public String payer;
    public String payee;
    public double fee;
    public double total;

    public Date getCreatedAt() {
        return createdAt == 0 ? null : new Date(createdAt * 1000L);
    }

    public Date getPaidAt() {
        // As with creation time, zero yields null rather than a Date at the epoch.
        return paidAt == 0 ? null : new Date(paidAt * 1000L);
    }

    public String toPaddedNumber() {
        return String.format("%04d", number);
    }

    public String toDisplayNumber() {
        return "APY-" + toPaddedNumber();
    }
}
