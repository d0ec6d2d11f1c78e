// Stand-in for the LottieBottomNav library (com.wwdablu.soumya.lottiebottomnav), written from this
// project's calls; not the library's code.
package com.wwdablu.soumya.lottiebottomnav;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Builds a FontItem. Each setter changes this builder and returns it; build returns a separate copy.
 */
public final class FontBuilder {

    private final FontItem font = new FontItem();

    private FontBuilder() {
    }

    public static FontBuilder create(String title) {
        FontBuilder builder = new FontBuilder();
        builder.font.title = title;
        builder.font.selectedTextColor = Color.BLACK;
        builder.font.unSelectedTextColor = Color.GRAY;
        builder.font.selectedTextSize = 14;
        builder.font.unSelectedTextSize = 12;
        return builder;
    }

    public static FontBuilder create(FontItem fontItem) {
        FontBuilder builder = new FontBuilder();
        copy(fontItem, builder.font);
        return builder;
    }

    public FontBuilder selectedTextColor(int color) {
        font.selectedTextColor = color;
        return this;
    }

    public FontBuilder unSelectedTextColor(int color) {
        font.unSelectedTextColor = color;
        return this;
    }

    public FontBuilder selectedTextSize(int sp) {
        font.selectedTextSize = sp;
        return this;
    }

    public FontBuilder unSelectedTextSize(int sp) {
        font.unSelectedTextSize = sp;
        return this;
    }

    public FontBuilder setTypeface(Typeface typeface) {
        font.typeface = typeface;
        return this;
    }

    public FontBuilder setTitle(String title) {
        font.title = title;
        return this;
    }

    public FontItem build() {
        FontItem fontItem = new FontItem();
        copy(font, fontItem);
        return fontItem;
    }

    private static void copy(FontItem from, FontItem to) {
        to.title = from.title;
        to.typeface = from.typeface;
        to.selectedTextColor = from.selectedTextColor;
        to.unSelectedTextColor = from.unSelectedTextColor;
        to.selectedTextSize = from.selectedTextSize;
        to.unSelectedTextSize = from.unSelectedTextSize;
    }
}
