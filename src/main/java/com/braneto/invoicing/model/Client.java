/*
 * A plain data holder with public fields and no logic. It is Serializable so a customer can be
 * passed whole, and totalMoney holds an amount as a double.
 */
package com.braneto.invoicing.model;

import java.io.Serializable;

/**
 * One row of the Customers table.
 */
@SuppressWarnings("serial")
public class Client extends BaseEntity implements Serializable {

    public String name;
    public int graceDayPaymentPeriod;
    public String email;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String postcode;
    public String country;
    public String contactNo;
    public double totalMoney;
}
