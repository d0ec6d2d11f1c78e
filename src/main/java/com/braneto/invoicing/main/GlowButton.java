package com.braneto.invoicing.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The menu screens' button; it behaves as a plain button.
 */
public class GlowButton extends AppCompatButton {

    public GlowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
