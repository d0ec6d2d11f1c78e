/*
 * Holds five integer attribute ids as one shared public array.
 */
package com.braneto.invoicing;

public final class AttrIds {
  public static final int[] ids = new int[] { 2130903159, 2130903292, 2130903591, 2130903978, 2130904341 };
}
