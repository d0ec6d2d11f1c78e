/*
 * Static helpers for month abbreviations, money strings and epoch-second Dates.
 */
package com.braneto.invoicing.utils;

import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.Date;

public class FormatUtils {

    public static String shortMonthName(int monthIndex) {
        // monthIndex is zero-based in the default locale.
        return new DateFormatSymbols().getShortMonths()[monthIndex];
    }

    public static String formatMoney(double amount) {
        DecimalFormat format = new DecimalFormat("0.00");
        // Half-up to two places: 1.125 gives 1.13, with the default locale's decimal separator.
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(amount);
    }

    public static Date fromEpochSeconds(int epochSeconds) {
        return new Date(epochSeconds * 1000L);
    }
}
