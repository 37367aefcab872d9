/*
 * Layouts inflate it through the AttributeSet constructor, the only one it has. The first view
 * created loads the face from the assets, and every view, including that first one, sets the
 * shared face on itself.
 */
package com.garnorio.docbao;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the app's text font, agency.ttf from the assets (the face CategoryGridFragment
 * and VideoListFragment load for their labels). The face is loaded once and shared.
 */
public class CustomFontTextView extends TextView {

    private static Typeface typeface;

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "agency.ttf");
        }
        setTypeface(typeface);
    }
}
