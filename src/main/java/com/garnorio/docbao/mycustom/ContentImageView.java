/*
 * Image view preset in code for images inside article bodies.
 */
package com.garnorio.docbao.mycustom;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image of an article's content: centred in the content column, with space above and below.
 */
public class ContentImageView extends ImageView {

    public ContentImageView(Context context) {
        super(context);
        // 8 dp converted to pixels by screen density, e.g. 16 px at density 2. FIT_CENTER scales
        // the whole image into the view and keeps its aspect ratio.
        int space = Math.round(8 * context.getResources().getDisplayMetrics().density);
        setPadding(0, space, 0, space);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
