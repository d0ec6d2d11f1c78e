// Stand-in for the LottieBottomNav library (com.wwdablu.soumya.lottiebottomnav), written from this
// project's calls; not the library's code.
package com.wwdablu.soumya.lottiebottomnav;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A horizontal bar with one cell per menu item: a Lottie animation above the item's title. The first
 * item starts selected. The selected cell plays its selected animation; the others show their unselected
 * animation held at the item's paused progress. Tapping another cell selects it and tells the callback.
 */
public class LottieBottomNav extends LinearLayout {

    private static final int ANIMATION_SIZE_DP = 36;

    private ILottieBottomNavCallback callback;
    private ArrayList<MenuItem> menuItems = new ArrayList<>();
    private final ArrayList<LottieAnimationView> lottieViews = new ArrayList<>();
    private final ArrayList<TextView> titleViews = new ArrayList<>();
    private int selectedIndex;

    public LottieBottomNav(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setCallback(ILottieBottomNavCallback callback) {
        this.callback = callback;
    }

    public void setMenuItemList(ArrayList<MenuItem> menuItemList) {
        removeAllViews();
        lottieViews.clear();
        titleViews.clear();
        menuItems = new ArrayList<>(menuItemList);
        selectedIndex = 0;

        int animationSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                ANIMATION_SIZE_DP, getResources().getDisplayMetrics()));
        for (int index = 0; index < menuItems.size(); index++) {
            final int cellIndex = index;

            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(cellIndex);
                }
            });

            LottieAnimationView lottieView = new LottieAnimationView(getContext());
            lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (callback != null) {
                        callback.onAnimationStart(cellIndex, menuItems.get(cellIndex));
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callback != null) {
                        callback.onAnimationEnd(cellIndex, menuItems.get(cellIndex));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (callback != null) {
                        callback.onAnimationCancel(cellIndex, menuItems.get(cellIndex));
                    }
                }
            });
            cell.addView(lottieView, new LinearLayout.LayoutParams(animationSize, animationSize));

            TextView titleView = new TextView(getContext());
            titleView.setGravity(Gravity.CENTER);
            titleView.setSingleLine(true);
            cell.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

            addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            lottieViews.add(lottieView);
            titleViews.add(titleView);
        }

        for (int index = 0; index < menuItems.size(); index++) {
            showCell(index);
        }
    }

    private void select(int newIndex) {
        // Tapping the cell that is already selected changes nothing.
        if (newIndex == selectedIndex) {
            return;
        }
        int oldIndex = selectedIndex;
        selectedIndex = newIndex;
        showCell(oldIndex);
        showCell(newIndex);
        if (callback != null) {
            callback.onMenuSelected(oldIndex, newIndex, menuItems.get(newIndex));
        }
    }

    /** Shows the cell at index as selected or unselected, whichever it now is. */
    private void showCell(int index) {
        MenuItem item = menuItems.get(index);
        boolean selected = index == selectedIndex;

        FontItem font = item.fontItem;
        TextView titleView = titleViews.get(index);
        titleView.setText(font.title);
        titleView.setTypeface(font.typeface);
        titleView.setTextColor(selected ? font.selectedTextColor : font.unSelectedTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                selected ? font.selectedTextSize : font.unSelectedTextSize);

        LottieAnimationView lottieView = lottieViews.get(index);
        if (lottieView.isAnimating()) {
            lottieView.cancelAnimation();
        }
        String lottieName = selected ? item.selectedLottieName : item.unSelectedLottieName;
        if (!setAnimation(lottieView, item.source, lottieName)) {
            return;
        }
        lottieView.setRepeatCount(item.loop ? ValueAnimator.INFINITE : 0);
        if (selected) {
            lottieView.playAnimation();
        } else {
            lottieView.setProgress(item.pausedProgress);
        }
    }

    /** Loads the named animation into lottieView; false when the app has no such asset or raw resource. */
    private boolean setAnimation(LottieAnimationView lottieView, MenuItem.Source source, String lottieName) {
        if (lottieName == null) {
            return false;
        }
        if (source == MenuItem.Source.Raw) {
            int rawId = getResources().getIdentifier(lottieName, "raw", getContext().getPackageName());
            if (rawId == 0) {
                return false;
            }
            lottieView.setAnimation(rawId);
            return true;
        }
        try {
            getContext().getAssets().open(lottieName).close();
        } catch (IOException e) {
            return false;
        }
        lottieView.setAnimation(lottieName);
        return true;
    }
}
