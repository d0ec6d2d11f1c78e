/*
 * A described money adjustment whose creation time is stored as epoch seconds, exposed as a Date,
 * or null when zero.
 */
package com.braneto.invoicing.model;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class Adjustment extends BaseEntity implements Serializable {

    public String description;
    public double amount;
    public int createdAt;

    public Date getCreatedAt() {
        return createdAt == 0 ? null : new Date(createdAt * 1000L);
    }
}
