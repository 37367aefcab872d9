// Stand-in for material-menu's MaterialMenuDrawable (not served here): a Drawable drawing a menu icon
// in one colour with a stroke width (Stroke), as a burger (three bars) at level 0 or as a back arrow at
// any other level (the app switches it with setLevel). It also holds categoryBaseUrl, the category-page
// base URL that the app keeps in this class (used as categoryBaseUrl + slug + "/page/" + n), as
// a placeholder on the stand-in news host.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    /** Base URL of the category pages, with a trailing slash. */
    public static String categoryBaseUrl = "http://news.example/";

    /** Stroke width of the bars. */
    public enum Stroke {
        /**
         * Only THIN is defined in this stub; the library's Stroke also has REGULAR and EXTRA_THIN.
         */
        THIN(2);

        final int widthDp;

        Stroke(int widthDp) {
            this.widthDp = widthDp;
        }
    }

    private static final int SIZE_DP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int sizePx;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        sizePx = Math.round(SIZE_DP * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.widthDp * density);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // The level picks the icon: 0 the burger, any other the back arrow.
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Drawn on a 24 x 24 grid scaled to the bounds.
        float unitX = bounds.width() / (float) SIZE_DP;
        float unitY = bounds.height() / (float) SIZE_DP;
        float left = bounds.left;
        float top = bounds.top;
        // Burger and arrow are drawn outright here, with none of the library's animated change
        // between icon states.
        if (getLevel() != 0) {
            canvas.drawLine(left + 5 * unitX, top + 12 * unitY, left + 19 * unitX, top + 12 * unitY, paint);
            canvas.drawLine(left + 5 * unitX, top + 12 * unitY, left + 11 * unitX, top + 6 * unitY, paint);
            canvas.drawLine(left + 5 * unitX, top + 12 * unitY, left + 11 * unitX, top + 18 * unitY, paint);
        } else {
            for (int bar = 0; bar < 3; bar++) {
                float y = top + (7 + 5 * bar) * unitY;
                canvas.drawLine(left + 4 * unitX, y, left + 20 * unitX, y, paint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return sizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return sizePx;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
