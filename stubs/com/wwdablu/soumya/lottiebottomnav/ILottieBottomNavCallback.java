// Stand-in for the LottieBottomNav library (com.wwdablu.soumya.lottiebottomnav), written from this
// project's calls; not the library's code.
package com.wwdablu.soumya.lottiebottomnav;

/**
 * Told when the user picks another menu cell and when a cell's animation starts, ends or is cancelled.
 */
public interface ILottieBottomNavCallback {

    void onMenuSelected(int oldIndex, int newIndex, MenuItem menuItem);

    void onAnimationStart(int index, MenuItem menuItem);

    void onAnimationEnd(int index, MenuItem menuItem);

    void onAnimationCancel(int index, MenuItem menuItem);
}
