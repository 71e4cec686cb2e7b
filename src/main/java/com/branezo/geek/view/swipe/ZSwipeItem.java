/*
 * Makes a row slide sideways to reveal a back layer. Child 0 is placed against the drag edge, and
 * child 1 is moved over it by translation; the offset field is the only position state. A gesture
 * starts in onInterceptTouchEvent, which records the down point and takes over only once a
 * horizontal drag passes the touch slop. onTouchEvent then moves the top layer by the finger's
 * travel and, on release, snaps it open or closed. setOffset clamps every position and updates
 * both children, and onLayout reapplies it after each layout so a changed width stays consistent.
 */
package com.branezo.geek.view.swipe;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.branezo.geek.R;

/**
 * 侧滑条目：第一个子视图是底层（如删除按钮），第二个是上层内容。
 * 从 dragEdge 一边横向拖动上层，超过底层一半宽度松手即打开露出底层，否则合上；
 * 未拖动的点击在打开时合上，合上时当作列表条目点击
 */
public class ZSwipeItem extends FrameLayout {
    private DragEdge dragEdge;
    private ShowMode showMode;
    /**
     * offset is the top layer's translation in pixels, negative when opened from the right.
     * startOffset keeps its value at the down event, so a drag that starts on an open row
     * continues from there.
     */
    private int offset, startOffset;
    private float downX, downY;
    private boolean isDragging;
    private int touchSlop;

    public ZSwipeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZSwipeItem);
        // Attribute values are used directly as ordinals, so they must follow the enum order;
        // Right and PullOut are the defaults.
        dragEdge = DragEdge.values()[a.getInt(R.styleable.ZSwipeItem_drag_edge, DragEdge.Right.ordinal())];
        showMode = ShowMode.values()[a.getInt(R.styleable.ZSwipeItem_show_mode, ShowMode.PullOut.ordinal())];
        a.recycle();
        // The platform's scaled touch slop is the least horizontal travel that counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
        requestLayout();
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        requestLayout();
    }

    /**
     * 合上，只显示上层
     */
    public void close() {
        setOffset(0);
    }

    private void open() {
        // Left opens to plus the back layer's width and Right to minus it; setOffset clamps the
        // other edges to 0.
        setOffset(dragEdge == DragEdge.Left ? bottomWidth() : -bottomWidth());
    }

    private int bottomWidth() {
        // With fewer than two children there is no back layer, so the width is 0 and every offset
        // clamps to 0.
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    /**
     * Example with a 120 px back layer and edge Right: -200 becomes -120 and 30 becomes 0. Edge
     * Left allows 0 to 120, and Top or Bottom always give 0.
     */
    private void setOffset(int value) {
        int width = bottomWidth();
        if (dragEdge == DragEdge.Right) {
            offset = Math.max(-width, Math.min(0, value));
        } else if (dragEdge == DragEdge.Left) {
            offset = Math.max(0, Math.min(width, value));
        } else {
            offset = 0;
        }
        if (getChildCount() < 2) {
            return;
        }
        getChildAt(1).setTranslationX(offset);
        // In PullOut the back layer starts one width off its side and moves with the top. With
        // edge Right, width 120 and offset -120 it sits at 0, fully shown; at offset 0 it sits at
        // 120, out of view. LayDown keeps it still underneath.
        int hidden = dragEdge == DragEdge.Left ? -width : width;
        getChildAt(0).setTranslationX(showMode == ShowMode.PullOut ? hidden + offset : 0);
    }

    //底层贴在 dragEdge 一边
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) {
            return;
        }
        View bottomView = getChildAt(0);
        int width = bottomView.getWidth();
        // The back layer keeps its measured width and vertical bounds. It is pushed to the left
        // edge for Left, and to the right edge for every other edge.
        int x = dragEdge == DragEdge.Left ? 0 : getWidth() - width;
        bottomView.layout(x, bottomView.getTop(), x + width, bottomView.getBottom());
        // Translations depend on the width just laid out, so the current offset is applied again.
        setOffset(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            startOffset = offset;
            isDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            checkDrag(ev);
        }
        // Returning true takes the rest of the gesture from the children, so taps on child views
        // keep working until a horizontal drag begins.
        return isDragging;
    }

    private void checkDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // Example with a slop of 16: dx 20 and dy 5 start a drag, while dx 20 and dy 30 do not,
        // which leaves the vertical scroll to the list.
        if (!isDragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            isDragging = true;
            // Stops the parent list from intercepting, so it cannot take the gesture back for
            // scrolling once it is horizontal.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Once this view handles the gesture, moves arrive here without passing through
                // onInterceptTouchEvent, so the drag check runs here as well.
                checkDrag(ev);
                if (isDragging) {
                    // The finger's travel is added to the offset at the down event: from -120
                    // (open), a 50 px move to the right gives -70.
                    setOffset(startOffset + (int) (ev.getX() - downX));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    // The row snaps open past half the back layer's width: with 120 px, an offset
                    // of 61 opens it and 60 closes it.
                    if (Math.abs(offset) > bottomWidth() / 2) {
                        open();
                    } else {
                        close();
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (offset != 0) {
                        close();
                    } else {
                        performItemClick();
                    }
                }
                isDragging = false;
                break;
        }
        // Every event is consumed, so the up event still arrives when no child took the down
        // event.
        return true;
    }

    //自己接了触摸事件，点击时替列表回调 OnItemClickListener
    private void performItemClick() {
        View row = this;
        ViewParent parent = getParent();
        // Climbs until the parent is an AdapterView, so row ends as that list's direct child,
        // whose position the list can report.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            // An invalid position, or no AdapterView above, leaves the click unreported.
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
    }
}
