// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu, not served here), with
// the members the app calls. A ViewGroup holding a menu ("behind") view on the
// left and the content view above it: opening moves the content right by the menu's width and shows
// the menu. It opens and closes by toggle(), by a horizontal drag on the content when sliding is enabled
// (from the left edge, or from anywhere with TOUCHMODE_FULLSCREEN; back to the left to close), or,
// when open, by a tap on the content, which closes it. The listeners are told when it opens/closes.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    /** The menu lies to the left of the content. */
    public static final int LEFT = 0;

    /** Drags that open the menu may start anywhere on the content. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /** Default touch mode: drags that open the menu start within EDGE_DP of the left edge. */
    private static final int TOUCHMODE_MARGIN = 0;
    private static final int EDGE_DP = 48;

    /** Told when the menu opens. */
    public interface OnOpenListener {
        void onOpen();
    }

    /** Told when the menu closes. */
    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout behindFrame;
    private final FrameLayout contentFrame;
    private final Paint fadePaint = new Paint();
    private final int touchSlop;
    private final int edgePx;

    private int behindWidth;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean slidingEnabled = true;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;

    private boolean open;

    // Touch tracking.
    private float downX;
    private float downY;
    private int downOffset;
    private boolean mayDrag;
    private boolean downOnOpenContent;
    private boolean dragging;
    private int dragOffset;

    public SlidingMenu(Context context) {
        super(context);
        behindFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        behindFrame.setVisibility(INVISIBLE);
        addView(behindFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fadePaint.setColor(Color.BLACK);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgePx = Math.round(EDGE_DP * context.getResources().getDisplayMetrics().density);
    }

    /** Puts the layout into the content view, replacing what was there. */
    public void setContent(int layoutResId) {
        contentFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, contentFrame, true);
    }

    /** Puts the view into the content view, replacing what was there. */
    public void setContent(View view, ViewGroup.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    /** Puts the layout into the menu (behind) view, replacing what was there. */
    public void setMenu(int layoutResId) {
        behindFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behindFrame, true);
    }

    public void setMode(int mode) {
        // The menu always lies on the left: LEFT is the only mode the app sets.
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        invalidate();
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /** Toggles the menu: opens it when closed, closes it when open. */
    public void toggle() {
        // Snaps open or shut at once with no slide animation, unlike the real SlidingMenu, which
        // scrolls the content smoothly; the listener is therefore told inside this call.
        setOpen(!open);
    }

    private void setOpen(boolean show) {
        boolean changed = open != show;
        open = show;
        dragging = false;
        applyOffset();
        if (changed) {
            if (show) {
                if (openListener != null) {
                    openListener.onOpen();
                }
            } else if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    private int menuWidth(int width) {
        if (behindWidth > 0) {
            return width > 0 ? Math.min(behindWidth, width) : behindWidth;
        }
        return width;
    }

    /** How far the content is moved right: 0 when closed, the menu width when open. */
    private int contentOffset(int width) {
        int menuWidth = menuWidth(width);
        if (dragging) {
            return Math.max(0, Math.min(dragOffset, menuWidth));
        }
        return open ? menuWidth : 0;
    }

    private void applyOffset() {
        boolean menuShown = dragging ? dragOffset > 0 : open;
        behindFrame.setVisibility(menuShown ? VISIBLE : INVISIBLE);
        if (getWidth() > 0) {
            layoutChildren(getWidth(), getHeight());
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        contentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        behindFrame.measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(r - l, b - t);
    }

    private void layoutChildren(int width, int height) {
        int offset = contentOffset(width);
        behindFrame.layout(0, 0, menuWidth(width), height);
        contentFrame.layout(offset, 0, offset + width, height);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        // The menu is dimmed while the content covers part of it, fully at the start of opening.
        if (child == behindFrame && fadeDegree > 0 && behindFrame.getVisibility() == VISIBLE) {
            int menuWidth = behindFrame.getWidth();
            int shown = contentFrame.getLeft();
            if (menuWidth > 0 && shown < menuWidth) {
                fadePaint.setAlpha((int) (255 * fadeDegree * (1f - shown / (float) menuWidth)));
                canvas.drawRect(0, 0, shown, getHeight(), fadePaint);
            }
        }
        return more;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downOffset = contentFrame.getLeft();
        dragging = false;
        if (open) {
            // With the menu open, a touch on the content drags the menu or, as a tap, closes it.
            downOnOpenContent = downX >= contentFrame.getLeft();
            mayDrag = downOnOpenContent;
        } else {
            downOnOpenContent = false;
            mayDrag = touchModeAbove == TOUCHMODE_FULLSCREEN || downX <= edgePx;
        }
    }

    /** Starts a drag once the touch has moved far enough sideways, the way that opens/closes. */
    private boolean checkStartDrag(MotionEvent ev) {
        if (!mayDrag) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (open || dx > 0)) {
            dragging = true;
            dragOffset = downOffset + (int) dx;
            applyOffset();
            return true;
        }
        if (!open && Math.abs(dy) > touchSlop) {
            // A vertical gesture: leave it to the content.
            mayDrag = false;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return downOnOpenContent;
            case MotionEvent.ACTION_MOVE:
                return dragging || checkStartDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!slidingEnabled) {
                    return false;
                }
                startTouch(ev);
                return mayDrag || downOnOpenContent;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkStartDrag(ev);
                } else {
                    dragOffset = downOffset + (int) (ev.getX() - downX);
                    applyOffset();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragOffset = downOffset + (int) (ev.getX() - downX);
                    // Settles open when dragged past half the menu's width.
                    setOpen(contentOffset(getWidth()) > menuWidth(getWidth()) / 2);
                } else if (downOnOpenContent) {
                    setOpen(false);
                }
                mayDrag = false;
                downOnOpenContent = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    setOpen(open);
                }
                mayDrag = false;
                downOnOpenContent = false;
                return true;
            default:
                return true;
        }
    }
}
