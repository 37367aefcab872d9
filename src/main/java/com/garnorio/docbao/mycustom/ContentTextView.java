/*
 * Text view preset in code for article body text.
 */
package com.garnorio.docbao.mycustom;

import android.content.Context;
import android.widget.TextView;

/**
 * A run of an article's text between two images: side margins and a looser line spacing for
 * reading.
 */
public class ContentTextView extends TextView {

    public ContentTextView(Context context) {
        super(context);
        int space = Math.round(8 * context.getResources().getDisplayMetrics().density);
        // The padding is 8 dp at the sides and half that above and below; lines are 1.2 times
        // their normal height.
        setPadding(space, space / 2, space, space / 2);
        setLineSpacing(0, 1.2f);
    }
}
