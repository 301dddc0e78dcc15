package com.valreren.android.flip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galrevex.kdfw.R;

/**
 * A ListView whose rows can be dragged by their handle (the view with id move): a copy of the row
 * follows the finger, and letting go reports the move to the DropListener, or, when the row was
 * pulled sideways by more than half the list's width, its removal to the RemoveListener. The
 * DragListener hears the start, each move and the end of a drag.
 */
public class DragNDropListView extends ListView {

    private DropListener mDropListener;
    private DragListener mDragListener;
    private RemoveListener mRemoveListener;

    private boolean mDragMode = false;
    private int mStartPosition = INVALID_POSITION;
    private int mStartX;
    private int mDragX;
    private int mDragY;
    private int mDragPointOffset;
    private View mDragView;
    private Bitmap mDragBitmap;
    private final Paint mDragPaint = new Paint();

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragPaint.setAlpha(200);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        if (action == MotionEvent.ACTION_DOWN && isOnHandle(x, y)) {
            mDragMode = true;
        }
        if (!mDragMode) {
            return super.onTouchEvent(ev);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startDrag(pointToPosition(x, y), x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                drag(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mDragMode = false;
                final int from = mStartPosition;
                final int to = positionAt(y);
                stopDrag();
                if (Math.abs(x - mStartX) > getWidth() / 2) {
                    if (mRemoveListener != null) {
                        mRemoveListener.onRemove(from);
                    }
                } else if (to != INVALID_POSITION && to != from && mDropListener != null) {
                    mDropListener.onDrop(from, to);
                }
                break;
            default:
                mDragMode = false;
                stopDrag();
                break;
        }
        return true;
    }

    /**
     * @return true when (x, y) lies on the drag handle of a row
     */
    private boolean isOnHandle(int x, int y) {
        final int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        final View row = getChildAt(position - getFirstVisiblePosition());
        final View handle = (row != null) ? row.findViewById(R.id.move) : null;
        if (handle == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        final Rect rect = new Rect();
        handle.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(handle, rect);
        return rect.contains(x, y);
    }

    /**
     * The row at height y; above the rows the first one, below them the last one.
     */
    private int positionAt(int y) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (y < getChildAt(i).getBottom()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return count > 0 ? getLastVisiblePosition() : INVALID_POSITION;
    }

    private void startDrag(int position, int x, int y) {
        mStartPosition = position;
        mStartX = x;
        mDragX = x;
        mDragY = y;
        mDragView = getChildAt(position - getFirstVisiblePosition());
        if (mDragView == null) {
            mDragMode = false;
            return;
        }
        mDragPointOffset = y - mDragView.getTop();

        // The copy is taken before the listener changes the row's look
        if (mDragView.getWidth() > 0 && mDragView.getHeight() > 0) {
            mDragBitmap = Bitmap.createBitmap(mDragView.getWidth(), mDragView.getHeight(), Bitmap.Config.ARGB_8888);
            mDragView.draw(new Canvas(mDragBitmap));
        }
        if (mDragListener != null) {
            mDragListener.onStartDrag(mDragView);
        }
        invalidate();
    }

    private void drag(int x, int y) {
        mDragX = x;
        mDragY = y;
        if (mDragListener != null) {
            mDragListener.onDrag(x, y, this);
        }
        invalidate();
    }

    private void stopDrag() {
        if (mDragView != null) {
            if (mDragListener != null) {
                mDragListener.onStopDrag(mDragView);
            }
            mDragView = null;
        }
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mDragX - mStartX, mDragY - mDragPointOffset, mDragPaint);
        }
    }
}
