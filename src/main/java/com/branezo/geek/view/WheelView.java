/*
 * A vertical picker that draws the data strings as rows of unitHeight, with the selected row in
 * the middle band between two lines. onTouchEvent tracks a drag offset, works out the row under
 * the band as moving and reports it through selecting. On release it commits moving, or the tapped
 * row for a tap, to selected and reports endSelect. onDraw reads selected, moving, isMoved and
 * offset each frame, so every touch step ends with invalidate.
 */
package com.branezo.geek.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.branezo.geek.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示 itemNumber 行，中间一行为选中项。上下拖动换选中项（回调 selecting），
 * 松手或点击某一行后选中该行并回调 endSelect
 */
public class WheelView extends View {
    private List<String> data = new ArrayList<>();
    private int selected;
    private OnSelectListener listener;

    private int normalColor, selectedColor, linesColor;
    private float normalSize, selectedSize, unitHeight, lineHeight;
    private int itemNumber;
    private boolean isEnable;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY, offset;
    private boolean isMoved;
    /**
     * Row under the middle band during a drag; it only matters while isMoved is true.
     */
    private int moving = -1;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
        normalColor = a.getColor(R.styleable.WheelView_normalTextColor, 0xff999999);
        normalSize = a.getDimension(R.styleable.WheelView_normalTextSize, 14 * density);
        selectedColor = a.getColor(R.styleable.WheelView_selectedTextColor, 0xff333333);
        selectedSize = a.getDimension(R.styleable.WheelView_selectedTextSize, 18 * density);
        unitHeight = a.getDimension(R.styleable.WheelView_unitHight, 40 * density);
        // The middle row is itemNumber / 2, so an odd count such as the default 5 centres the
        // selection, with rows 0 and 1 above it and rows 3 and 4 below.
        itemNumber = a.getInt(R.styleable.WheelView_itemNumber, 5);
        linesColor = a.getColor(R.styleable.WheelView_linesColor, 0xffdddddd);
        lineHeight = a.getDimension(R.styleable.WheelView_lineHeight, density);
        isEnable = a.getBoolean(R.styleable.WheelView_isEnable, true);
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ArrayList<String> data) {
        // The list is kept by reference, and the selection is clamped into the new range.
        this.data = data;
        selected = clamp(selected);
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 设置默认选中项，不回调监听
     */
    public void setDefault(int index) {
        selected = clamp(index);
        invalidate();
    }

    private int clamp(int index) {
        // For an empty list this gives 0, not -1, so data.get must only be reached after checking
        // isEmpty.
        return Math.max(0, Math.min(data.size() - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always itemNumber rows, whatever the parent's height spec: 5 rows of 40 dp
        // at density 2 make 400 px.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (itemNumber * unitHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int center = itemNumber / 2;
        for (int i = 0; i < data.size(); i++) {
            // Row i sits (i - selected) rows from the middle: with center 2 and selected 3, row 3
            // is drawn at 2 * unitHeight and row 4 one row lower; offset moves all rows with the
            // finger.
            float top = (center + i - selected) * unitHeight + offset;
            // Rows that lie entirely outside the view are skipped.
            if (top < -unitHeight || top > getHeight()) {
                continue;
            }
            // During a drag the highlight follows moving; otherwise it follows selected.
            boolean isSelected = i == (isMoved ? moving : selected);
            paint.setColor(isSelected ? selectedColor : normalColor);
            paint.setTextSize(isSelected ? selectedSize : normalSize);
            // The text is centred vertically in its row by moving the baseline by half of the
            // ascent-descent span.
            float baseline = top + unitHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data.get(i), getWidth() / 2f, baseline, paint);
        }
        paint.setColor(linesColor);
        // Two bars of lineHeight mark the top and bottom edges of the middle row.
        canvas.drawRect(0, center * unitHeight, getWidth(), center * unitHeight + lineHeight, paint);
        canvas.drawRect(0, (center + 1) * unitHeight - lineHeight, getWidth(), (center + 1) * unitHeight, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel takes no touches, which also keeps data.get from running on an
        // empty list.
        if (!isEnable || data.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                isMoved = false;
                moving = selected;
                break;
            case MotionEvent.ACTION_MOVE:
                offset = event.getY() - downY;
                // A move only counts as a drag after a quarter row, for example 10 px when
                // unitHeight is 40, so small jitters still count as a tap.
                if (Math.abs(offset) > unitHeight / 4) {
                    isMoved = true;
                }
                // Dragging down lowers the index: an offset of 90 px with 40 px rows rounds to 2,
                // so the row two above selected reaches the middle.
                int index = clamp(selected - Math.round(offset / unitHeight));
                if (isMoved && index != moving) {
                    moving = index;
                    if (listener != null) {
                        listener.selecting(moving, data.get(moving));
                    }
                }
                break;
            // A tap picks by row: with 40 px rows and 5 rows, y 130 is row 3, one below the
            // middle, so selected grows by 1; the result is clamped to the data.
            case MotionEvent.ACTION_UP:
                //拖动后选中停在中间的一行，点击则选中点到的一行
                selected = isMoved ? moving : clamp(selected + (int) (event.getY() / unitHeight) - itemNumber / 2);
                // Resetting offset snaps the rows back into place around the new selection.
                offset = 0;
                isMoved = false;
                if (listener != null) {
                    listener.endSelect(selected, data.get(selected));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the old selection and sends no endSelect, although
                // selecting may already have reported rows during the drag.
                offset = 0;
                isMoved = false;
                break;
        }
        invalidate();
        return true;
    }

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }
}
