// Stand-in for the LottieBottomNav library (com.wwdablu.soumya.lottiebottomnav), written from this
// project's calls; not the library's code.
package com.wwdablu.soumya.lottiebottomnav;

import android.graphics.Typeface;

/**
 * The label of a menu cell: its title, typeface, and colour and size (in sp) when selected or not.
 * Built with FontBuilder.
 */
public final class FontItem {

    String title;
    Typeface typeface;
    int selectedTextColor;
    int unSelectedTextColor;
    int selectedTextSize;
    int unSelectedTextSize;

    FontItem() {
    }
}
