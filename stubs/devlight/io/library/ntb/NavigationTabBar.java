// Stand-in for NavigationTabBar (devlight.io.library.ntb.NavigationTabBar, not served here), with the
// members the app calls: models (built by Model.Builder(icon, color).title(title).badgeTitle(badge)
// .build(); setColor(int) sets the colour, hideBadge() hides the badge), the selection listener
// (onStartTabSelected when a selection starts, onEndTabSelected when it is done), setViewPager(ViewPager,
// int) links a pager and selects a page. A View drawing one slot per model on its background colour: the
// model's icon and title in the active or inactive colour, the selected slot's backdrop in the model's
// colour and a badge while it is shown. A tap on a slot selects it (and the pager's page, when one is
// linked); the pager's page changes select the matching slot and reach the page-change listener.
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NavigationTabBar extends View {

    /** Told when a slot's selection starts and when it is done. */
    public interface OnTabBarSelectedIndexListener {
        void onStartTabSelected(Model model, int index);

        void onEndTabSelected(Model model, int index);
    }

    /** One tab: icon, colour, title and badge. */
    public static class Model {
        private final Drawable icon;
        private final String title;
        private final String badgeTitle;
        private int color;
        private boolean badgeShown;

        private Model(Builder builder) {
            icon = builder.icon == null ? null : builder.icon.mutate();
            color = builder.color;
            title = builder.title;
            badgeTitle = builder.badgeTitle;
            badgeShown = badgeTitle != null && badgeTitle.length() > 0;
        }

        /** Sets the colour of the slot's backdrop when it is selected. */
        public void setColor(int color) {
            this.color = color;
        }

        /** Hides the badge. */
        public void hideBadge() {
            badgeShown = false;
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;
            private String title;
            private String badgeTitle;

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            /** Title drawn under the icon. */
            public Builder title(String title) {
                this.title = title;
                return this;
            }

            /** Badge text, shown until the model's hideBadge() hides it. */
            public Builder badgeTitle(String badgeTitle) {
                this.badgeTitle = badgeTitle;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }

    private static final int DEFAULT_HEIGHT_DP = 56;

    private final Paint bgPaint = new Paint();
    private final Paint backdropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    private List<Model> models = new ArrayList<Model>();
    private int activeColor = Color.WHITE;
    private int inactiveColor = Color.LTGRAY;
    private int index = -1;
    private OnTabBarSelectedIndexListener selectedListener;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            index = position;
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public NavigationTabBar(Context context, AttributeSet attrs) {
        // The attrs reach only View here; the real bar reads its colours and title and badge
        // settings from XML attributes, so in this stub they come only from the setters.
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        bgPaint.setColor(Color.TRANSPARENT);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        badgePaint.setColor(Color.RED);
        badgeTextPaint.setColor(Color.WHITE);
        badgeTextPaint.setTextAlign(Paint.Align.CENTER);
        badgeTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));
    }

    public void setBehaviorEnabled(boolean enabled) {
        // Hide-on-scroll works only inside a CoordinatorLayout; here the bars sit in a FrameLayout.
    }

    public void setModels(List<Model> models) {
        this.models = new ArrayList<Model>(models);
        if (index >= this.models.size()) {
            index = -1;
        }
        invalidate();
    }

    public List<Model> getModels() {
        return models;
    }

    public void setBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setActiveColor(int color) {
        activeColor = color;
        invalidate();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        invalidate();
    }

    public void setOnTabBarSelectedIndexListener(OnTabBarSelectedIndexListener listener) {
        selectedListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Links the pager (its page changes select the matching slot) and selects the page at index. */
    public void setViewPager(ViewPager pager, int index) {
        // No adapter check here; the real bar throws IllegalStateException when the pager has no
        // adapter.
        if (viewPager != pager) {
            if (viewPager != null) {
                viewPager.removeOnPageChangeListener(pagerListener);
            }
            viewPager = pager;
            viewPager.addOnPageChangeListener(pagerListener);
        }
        select(index);
    }

    private void select(int newIndex) {
        if (models.isEmpty()) {
            return;
        }
        newIndex = Math.max(0, Math.min(newIndex, models.size() - 1));
        Model model = models.get(newIndex);
        if (selectedListener != null) {
            selectedListener.onStartTabSelected(model, newIndex);
        }
        index = newIndex;
        if (viewPager != null) {
            viewPager.setCurrentItem(newIndex);
        }
        invalidate();
        // Fires right after onStartTabSelected here, with no animation between them; the real bar
        // calls it when its selection animation ends.
        if (selectedListener != null) {
            selectedListener.onEndTabSelected(model, newIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, bgPaint);
        int count = models.size();
        if (count == 0 || width == 0 || height == 0) {
            return;
        }
        float slot = width / (float) count;
        float pad = 4 * density;
        float titleHeight = titlePaint.getTextSize() + pad;
        for (int i = 0; i < count; i++) {
            Model model = models.get(i);
            boolean selected = i == index;
            int color = selected ? activeColor : inactiveColor;
            float left = i * slot;
            float centerX = left + slot / 2;
            boolean titled = model.title != null && model.title.length() > 0;

            if (selected) {
                backdropPaint.setColor(model.color);
                rect.set(left + pad, pad, left + slot - pad, height - pad);
                canvas.drawRoundRect(rect, 4 * pad, 4 * pad, backdropPaint);
            }

            float iconArea = height - 2 * pad - (titled ? titleHeight : 0);
            float iconSize = Math.min(slot - 2 * pad, iconArea) * 0.6f;
            float iconCenterY = pad + iconArea / 2;
            if (model.icon != null && iconSize > 0) {
                model.icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                model.icon.setBounds(Math.round(centerX - iconSize / 2), Math.round(iconCenterY - iconSize / 2),
                        Math.round(centerX + iconSize / 2), Math.round(iconCenterY + iconSize / 2));
                model.icon.draw(canvas);
            }
            if (titled) {
                titlePaint.setColor(color);
                canvas.drawText(model.title, centerX, height - pad - titlePaint.descent(), titlePaint);
            }
            if (model.badgeShown) {
                float radius = badgeTextPaint.getTextSize() * 0.8f;
                float badgeX = centerX + iconSize / 2;
                float badgeY = Math.max(radius, iconCenterY - iconSize / 2);
                canvas.drawCircle(badgeX, badgeY, radius, badgePaint);
                canvas.drawText(model.badgeTitle, badgeX,
                        badgeY - (badgeTextPaint.ascent() + badgeTextPaint.descent()) / 2, badgeTextPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (models.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
                    select((int) (x / (getWidth() / (float) models.size())));
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
