/*
 * Holds an invoice's customer, dates, currency and totals, and exposes its epoch-second creation
 * and due times as Dates and its number as padded INV and RPT labels.
 */
package com.braneto.invoicing.model;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class Invoice extends BaseEntity implements Serializable {

    public Long number;
    public String customer;
    public int createdAt;
    public int dueAt;
    public String notes;
    public String terms;
    public String currency;
    public double subtotal;
    public double tax;
    public double discount;
    public double lateFee;
    public double paid;
    public double balance;
    public double total;
    public String footer;

    public Date getCreatedAt() {
        // Zero means unset and yields null; the 1000L factor makes the millisecond product a long,
        // so large second counts don't overflow int.
        return createdAt == 0 ? null : new Date(createdAt * 1000L);
    }

    public Date getDueAt() {
        return dueAt == 0 ? null : new Date(dueAt * 1000L);
    }

    public String toPaddedNumber() {
        // Number 42 becomes "0042", giving "INV-0042" and "RPT-0042".
        return String.format("%04d", number);
    }

    public String toDisplayNumber() {
        return "INV-" + toPaddedNumber();
    }

    public String toReportNumber() {
        return "RPT-" + toPaddedNumber();
    }
}
