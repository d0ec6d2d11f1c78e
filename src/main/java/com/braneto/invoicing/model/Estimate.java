/*
 * Holds an estimate's customer, money amounts and status, and exposes its epoch-second creation
 * time as a Date and its number as a padded EST label.
 */
package com.braneto.invoicing.model;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class Estimate extends BaseEntity implements Serializable {

    public Long number;
    public String customer;
    public String title;
    public int createdAt;
    public String notes;
    public double subtotal;
    public double taxRate;
    public double tax;
    public double discount;
    public double shipping;
    public double deposit;
    public double total;
    public String status;

    public Date getCreatedAt() {
        return createdAt == 0 ? null : new Date(createdAt * 1000L);
    }

    public String toPaddedNumber() {
        // Pads to at least four digits: 7 gives "0007", so the display form is "EST-0007"; 12345
        // stays "12345".
        return String.format("%04d", number);
    }

    public String toDisplayNumber() {
        return "EST-" + toPaddedNumber();
    }
}
