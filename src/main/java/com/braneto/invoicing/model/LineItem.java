/*
 * A named item billed per unit.
 */
package com.braneto.invoicing.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class LineItem extends BaseEntity implements Serializable {

    public String name;
    public double quantity;
    public double unitPrice;
    public String unit;

    public double getLineTotal() {
        // Fractional quantities are allowed: 2.5 at 4.00 gives 10.0, unrounded.
        return unitPrice * quantity;
    }
}
