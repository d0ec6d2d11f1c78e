// Stand-in for the LottieBottomNav library (com.wwdablu.soumya.lottiebottomnav), written from this
// project's calls; not the library's code.
package com.wwdablu.soumya.lottiebottomnav;

/**
 * One cell of the bottom bar: the Lottie animations shown when it is selected or not, its label font,
 * and how the animation plays. Built with MenuItemBuilder.
 */
public class MenuItem {

    /** Where the animation names point: a file in the app's assets or a raw resource name. */
    public enum Source {
        Assets,
        Raw
    }

    String selectedLottieName;
    String unSelectedLottieName;
    Source source;
    FontItem fontItem;
    Object tag;
    float pausedProgress;
    boolean loop;

    MenuItem() {
    }
}
