/*
 * Turns a GridView into a reorderable grid by taking over touch handling while a drag is active.
 * dispatchTouchEvent records every finger position. startDragAndDrop snapshots the pressed cell
 * into a bitmap and hides the real cell, after which onInterceptTouchEvent and onTouchEvent route
 * all moves here and dispatchDraw paints the snapshot under the finger. The listener gets
 * canDragItem, onDragStarted, onItemSwapped for each new cell crossed, moveCategory on a lift and
 * onRefreshed on any end. startDragAndDrop must be called while the gesture is still down, because
 * only a later MOVE, UP or CANCEL of that gesture ends the drag.
 */
package com.garnorio.docbao.dragcat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * Grid whose cells can be dragged to a new place. The owner starts a drag (from its long-press
 * handler) with startDragAndDrop(); the pressed cell then follows the finger, and lifting it
 * reports the move to the DragAndDropListener. Inside a ScrollView the grid shows all its rows and
 * the DragScrollStrategy scrolls that ScrollView while the cell is held near an edge.
 */
public class CoolDragAndDropGridView extends GridView {

    public interface DragAndDropListener {
        boolean canDragItem(int position);

        void onDragStarted(int position);

        /** The dragged cell is now over newPosition (it was over oldPosition). */
        void onItemSwapped(int oldPosition, int newPosition);

        /** The cell taken at oldPosition was dropped at newPosition. */
        void moveCategory(int oldPosition, int newPosition);

        /** The drag is over and the grid shows its data again; no state is handed over. */
        void onRefreshed(Bundle savedInstanceState);
    }

    private DragAndDropListener dragAndDropListener;
    private DragScrollStrategy scrollingStrategy;
    /**
     * Switches touch routing: while true, onInterceptTouchEvent takes events from the cells and
     * onTouchEvent skips GridView's own handling.
     */
    private boolean dragging = false;
    /**
     * Adapter positions, not child indexes. dragStartPosition stays fixed for the whole drag,
     * while dragCurrentPosition follows the last cell the finger was over; the pair is what
     * moveCategory receives.
     */
    private int dragStartPosition = INVALID_POSITION;
    private int dragCurrentPosition = INVALID_POSITION;
    private View draggedView;
    private Bitmap hoverBitmap;
    private final Paint hoverPaint = new Paint();
    /**
     * Coordinates in this view's space. hoverOffset is the point inside the cell where the finger
     * grabbed it, so the snapshot keeps that point under the finger.
     */
    private int touchX, touchY, hoverOffsetX, hoverOffsetY;

    public CoolDragAndDropGridView(Context context) {
        super(context);
        // An alpha of 200 out of 255 makes the floating copy slightly see-through.
        hoverPaint.setAlpha(200);
    }

    public CoolDragAndDropGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hoverPaint.setAlpha(200);
    }

    public CoolDragAndDropGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hoverPaint.setAlpha(200);
    }

    public void setDragAndDropListener(DragAndDropListener listener) {
        this.dragAndDropListener = listener;
    }

    public void setScrollingStrategy(DragScrollStrategy strategy) {
        this.scrollingStrategy = strategy;
    }

    /**
     * Starts dragging the cell under the finger, if the listener allows it.
     */
    public void startDragAndDrop() {
        // touchX and touchY come from the last event seen by dispatchTouchEvent, so this is the
        // point of the long press.
        int position = pointToPosition(touchX, touchY);
        if (position == INVALID_POSITION || dragging) {
            return;
        }
        if (dragAndDropListener != null && !dragAndDropListener.canDragItem(position)) {
            return;
        }
        // Children exist only for the visible rows, so the adapter position is shifted by the
        // first visible one: position 6 with first visible 4 gives child 2.
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null) {
            return;
        }
        dragging = true;
        dragStartPosition = position;
        dragCurrentPosition = position;
        // A cell that is not yet laid out has no size; the drag then goes on with no floating
        // image.
        if (cell.getWidth() > 0 && cell.getHeight() > 0) {
            hoverBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(hoverBitmap));
        }
        // Example: a cell with left 100 pressed at x 130 gives an offset of 30; when the finger
        // later reaches 250, the snapshot is drawn from 220.
        hoverOffsetX = touchX - cell.getLeft();
        hoverOffsetY = touchY - cell.getTop();
        draggedView = cell;
        // INVISIBLE, not GONE, so the cell keeps its place and the other cells do not shift.
        draggedView.setVisibility(View.INVISIBLE);
        // The ScrollView around the grid must not take the finger's moves while dragging.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragAndDropListener != null) {
            dragAndDropListener.onDragStarted(position);
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded for every event before it is passed on, so startDragAndDrop, onTouchEvent and
        // dispatchDraw all use the latest finger point.
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once dragging, returning true takes the rest of the gesture away from any cell (which
        // gets CANCEL), so the events reach onTouchEvent here.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Over a gap between cells pointToPosition gives INVALID_POSITION and the current
                // cell is kept. onItemSwapped fires once per new cell, so sliding from 0 over 1 to
                // 2 gives (0,1) then (1,2).
                int position = pointToPosition(touchX, touchY);
                if (position != INVALID_POSITION && position != dragCurrentPosition) {
                    if (dragAndDropListener != null) {
                        dragAndDropListener.onItemSwapped(dragCurrentPosition, position);
                    }
                    dragCurrentPosition = position;
                }
                if (scrollingStrategy != null) {
                    // Raw screen Y, because DragScrollStrategy compares it with the ScrollView's
                    // on-screen position; scrolling only happens when a move event arrives.
                    scrollingStrategy.scrollIfNeeded(ev.getRawY());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(ev, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(ev, false);
                break;
            default:
                break;
        }
        // Every event during a drag is consumed, including the ones the switch ignores.
        return true;
    }

    /**
     * Ends the drag; on a drop the listener gets the move. The grid's own press handling is
     * cancelled, so a drop is never taken for a tap on a cell.
     */
    private void stopDrag(MotionEvent ev, boolean dropped) {
        // Cleared first so a new drag can start and dispatchDraw stops painting the snapshot.
        dragging = false;
        // draggedView is set whenever dragging is true, because startDragAndDrop assigns both in
        // the same call.
        draggedView.setVisibility(View.VISIBLE);
        draggedView = null;
        if (hoverBitmap != null) {
            // Frees the pixels at once; the reference is cleared so dispatchDraw never draws a
            // recycled bitmap.
            hoverBitmap.recycle();
            hoverBitmap = null;
        }
        // A copy of the ending event, turned into CANCEL, clears the press, tap and long-press
        // state that GridView built up since the gesture's DOWN.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (dragAndDropListener != null) {
            if (dropped) {
                // On a drop onto the starting cell both positions are equal, and the listener
                // still gets the call.
                dragAndDropListener.moveCategory(dragStartPosition, dragCurrentPosition);
            }
            // Called after a cancel too, so the listener shows its data again after every drag.
            dragAndDropListener.onRefreshed(null);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the snapshot sits on top of them.
        if (dragging && hoverBitmap != null) {
            canvas.drawBitmap(hoverBitmap, touchX - hoverOffsetX, touchY - hoverOffsetY, hoverPaint);
        }
    }

    /**
     * In a ScrollView the height is unbounded: every row is laid out and the ScrollView scrolls.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // A ScrollView measures its child with an UNSPECIFIED height; an AT_MOST bound large
            // enough for any grid makes GridView measure every row. MAX_VALUE >> 2 still fits the
            // size bits of a MeasureSpec, whose top two bits hold the mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
