/*
 * Empty serializable parent class shared by the invoicing model entities.
 */
package com.braneto.invoicing.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BaseEntity implements Serializable {
}
