/*
 * Kind of store product; ProductInfo and OwnedPurchase each carry one.
 */
package com.braneto.invoicing.billing;

public enum ProductType {
    CONSUMABLE,
    NON_CONSUMABLE,
    SUBSCRIPTION;
}
