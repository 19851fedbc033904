/*
 * Draws a list of strings as a picker wheel and turns vertical drags into a new selected index.
 * onTouchEvent adds up finger movement in offset and converts every half row crossed into one step
 * of selected. onDraw places each item relative to selected and offset. All row geometry comes
 * from the view height split into five equal rows.
 */
package com.velrivex.youyu.app.setinfo.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A vertical picker wheel of strings: the selected item sits in the middle between two lines,
 * dragging moves the selection one item per row height, and releasing reports the new selection
 * through OnSelectListener.onSelected (onScrolled while dragging). setData and setDefault do not
 * call the listener.
 */
public class WheelView extends View {

    /**
     * Rows visible at once; both the default measured height and itemHeight depend on it.
     */
    private static final int VISIBLE_ITEMS = 5;

    private ArrayList<String> data = new ArrayList<>();
    private int selected;
    /**
     * Selection at ACTION_DOWN, compared on release so onSelected fires only when the gesture
     * changed the selection.
     */
    private int selectedOnDown;
    // drag distance not yet turned into a change of selection, in pixels
    private float offset;
    private float lastY;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener onSelectListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unselected items are drawn at 14sp in grey, the selected one at 17sp in a darker colour, and
     * the separator lines at 1dp; all sizes are converted with the current display metrics.
     */
    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(sp(14));
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(Color.parseColor("#333333"));
        selectedPaint.setTextSize(sp(17));
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#dddddd"));
        linePaint.setStrokeWidth(dp(1));
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    /**
     * Replaces the items and selects the first one.
     */
    public void setData(ArrayList<String> data) {
        // Copied, so later changes to the caller's list do not reach the wheel; null becomes an
        // empty wheel.
        this.data = data == null ? new ArrayList<String>() : new ArrayList<>(data);
        selected = 0;
        offset = 0;
        invalidate();
    }

    /**
     * Replaces the items, keeping the selected index where it still exists.
     */
    public void refreshData(ArrayList<String> data) {
        this.data = data == null ? new ArrayList<String>() : new ArrayList<>(data);
        // Clamps only when the old index falls off the end: with selected 7 and five new items it
        // becomes 4, and an empty list gives 0.
        if (selected >= this.data.size()) {
            selected = Math.max(0, this.data.size() - 1);
        }
        offset = 0;
        invalidate();
    }

    public void setDefault(int index) {
        // Out-of-range indexes are ignored without an error, so call it after setData.
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size is 200dp by 120dp (five 40dp rows); resolveSize lets an exact or at-most
        // size from the parent win.
        int height = resolveSize((int) (dp(40) * VISIBLE_ITEMS), heightMeasureSpec);
        int width = resolveSize((int) dp(120), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float itemHeight() {
        return getHeight() / (float) VISIBLE_ITEMS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        for (int i = 0; i < data.size(); i++) {
            // Item i sits (i - selected) rows from the centre, shifted by the drag offset; e.g.
            // height 400, row 80, selected 3 and offset 0 put item 1 at y = 200 - 160 = 40.
            float y = centerY + (i - selected) * itemHeight + offset;
            // Items more than one row outside the view are skipped rather than drawn.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            Paint paint = i == selected ? selectedPaint : textPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down until the glyphs are vertically centred on y.
            canvas.drawText(data.get(i), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                selectedOnDown = selected;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag once it has started on
                    // the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float itemHeight = itemHeight();
                offset += event.getY() - lastY;
                lastY = event.getY();
                int before = selected;
                // Each half row of drag moves the selection one item and keeps the remainder in
                // offset; e.g. with an 80px row, a 100px drag down gives one step toward the first
                // item and offset 20, while 200px gives two steps and offset 40.
                while (offset > itemHeight / 2 && selected > 0) {
                    selected--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight;
                }
                // no dragging past the first or the last item
                if ((selected == 0 && offset > 0) || (selected == data.size() - 1 && offset < 0)) {
                    offset = 0;
                }
                // onScrolled fires once per move event that changed the selection, even if the
                // selection jumped several items.
                if (before != selected && onSelectListener != null) {
                    onSelectListener.onScrolled(selected, data.get(selected));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // The wheel snaps back onto the row without animation; ACTION_CANCEL also reaches
                // here and still reports a changed selection.
                offset = 0;
                invalidate();
                if (selected != selectedOnDown && onSelectListener != null) {
                    onSelectListener.onSelected(selected, data.get(selected));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public interface OnSelectListener {
        void onSelected(int id, String text);

        void onScrolled(int id, String text);
    }
}
