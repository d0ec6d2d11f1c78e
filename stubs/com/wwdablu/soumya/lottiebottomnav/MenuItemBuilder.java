// Stand-in for the LottieBottomNav library (com.wwdablu.soumya.lottiebottomnav), written from this
// project's calls; not the library's code.
package com.wwdablu.soumya.lottiebottomnav;

/**
 * Builds a MenuItem. Each setter changes this builder and returns it; build returns a separate copy.
 */
public final class MenuItemBuilder {

    private final MenuItem item = new MenuItem();

    private MenuItemBuilder() {
    }

    /** lottieName is shown both when the cell is selected and when it is not. */
    public static MenuItemBuilder create(String lottieName, MenuItem.Source source, FontItem fontItem, Object tag) {
        MenuItemBuilder builder = new MenuItemBuilder();
        builder.item.selectedLottieName = lottieName;
        builder.item.unSelectedLottieName = lottieName;
        builder.item.source = source;
        builder.item.fontItem = fontItem;
        builder.item.tag = tag;
        return builder;
    }

    /** A copy of menuItem that shows fontItem instead of its own font. */
    public static MenuItemBuilder createFrom(MenuItem menuItem, FontItem fontItem) {
        MenuItemBuilder builder = new MenuItemBuilder();
        copy(menuItem, builder.item);
        builder.item.fontItem = fontItem;
        return builder;
    }

    /** Progress (0 to 1) shown while the cell's animation is not playing. */
    public MenuItemBuilder pausedProgress(float progress) {
        item.pausedProgress = progress;
        return this;
    }

    public MenuItemBuilder loop(boolean loop) {
        item.loop = loop;
        return this;
    }

    public MenuItemBuilder selectedLottieName(String lottieName) {
        item.selectedLottieName = lottieName;
        return this;
    }

    public MenuItemBuilder unSelectedLottieName(String lottieName) {
        item.unSelectedLottieName = lottieName;
        return this;
    }

    public MenuItem build() {
        MenuItem menuItem = new MenuItem();
        copy(item, menuItem);
        return menuItem;
    }

    private static void copy(MenuItem from, MenuItem to) {
        to.selectedLottieName = from.selectedLottieName;
        to.unSelectedLottieName = from.unSelectedLottieName;
        to.source = from.source;
        to.fontItem = from.fontItem;
        to.tag = from.tag;
        to.pausedProgress = from.pausedProgress;
        to.loop = from.loop;
    }
}
