package org.telnorix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 快速滚动条: a handle bar placed beside a list. Dragging the handle scrolls the list, and the
 * handle follows the list when it is scrolled by other means. When the adapter gives an indicator
 * text for the position under the handle, it is drawn in a bubble left of the handle.
 */
public class QuickScroll extends View implements AbsListView.OnScrollListener {

    private ListView list;
    private Scrollable scrollable;

    private int inactiveColor = Color.GRAY;
    private int activeBaseColor = Color.DKGRAY;
    private int activeStrokeColor = Color.DKGRAY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF handle = new RectF();
    private final float density;

    // 0 = handle at the top, 1 = at the bottom
    private float fraction = 0;
    private boolean dragging = false;
    private String indicator = null;

    public QuickScroll(Context context) {
        this(context, null);
    }

    public QuickScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * type and style: the callers always pass 3 (indicator with handle) and 1 (flat look), the
     * only kind this view draws. The list's own scrollbar is hidden in favour of the handle.
     */
    public void init(int type, ListView list, Scrollable adapter, int style) {
        this.list = list;
        this.scrollable = adapter;
        list.setVerticalScrollBarEnabled(false);
        list.setOnScrollListener(this);
        invalidate();
    }

    /**
     * @param inactive     handle colour when idle
     * @param activeBase   handle fill while dragged
     * @param activeStroke handle border while dragged
     */
    public void setHandlebarColor(int inactive, int activeBase, int activeStroke) {
        this.inactiveColor = inactive;
        this.activeBaseColor = activeBase;
        this.activeStrokeColor = activeStroke;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gets a 24dp wide touch strip
        int w = resolveSize((int) (24 * density), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    /**
     * The list is scrollable only when its rows do not all fit.
     */
    private boolean canScroll() {
        if (list == null || list.getChildCount() == 0) {
            return false;
        }
        int count = list.getCount();
        int visible = list.getLastVisiblePosition() - list.getFirstVisiblePosition() + 1;
        return count > visible || list.canScrollVertically(1) || list.canScrollVertically(-1);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (dragging) {
            return;
        }
        int range = totalItemCount - visibleItemCount;
        fraction = range > 0 ? Math.min(1f, (float) firstVisibleItem / range) : 0;
        // the last rows are showing: put the handle at the bottom
        if (range > 0 && !view.canScrollVertically(1)) {
            fraction = 1;
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            dragTo(event.getY());
            return true;
        case MotionEvent.ACTION_MOVE:
            dragTo(event.getY());
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            indicator = null;
            getParent().requestDisallowInterceptTouchEvent(false);
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Moves the handle centre to y and shows the matching row at the top of the list.
     */
    private void dragTo(float y) {
        float handleHeight = handleHeight();
        float track = getHeight() - getPaddingTop() - getPaddingBottom() - handleHeight;
        fraction = track > 0 ? (y - getPaddingTop() - handleHeight / 2) / track : 0;
        fraction = Math.max(0, Math.min(1, fraction));

        int count = list.getCount();
        int visible = list.getLastVisiblePosition() - list.getFirstVisiblePosition() + 1;
        int position = Math.round(fraction * Math.max(0, count - visible));
        if (fraction == 1) {
            position = count - 1;
        }
        if (scrollable != null) {
            indicator = scrollable.getIndicatorForPosition(position, 0);
            list.setSelection(scrollable.getScrollPosition(position, 0));
        } else {
            list.setSelection(position);
        }
        invalidate();
    }

    private float handleHeight() {
        return Math.min(48 * density, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!canScroll()) {
            return;
        }
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float barWidth = Math.min(8 * density, right - left);
        float barLeft = right - barWidth;
        float handleHeight = handleHeight();
        float top = getPaddingTop() + fraction * (getHeight() - getPaddingTop() - getPaddingBottom() - handleHeight);
        float radius = 2 * density;

        // track: a thin line along the bar
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inactiveColor);
        paint.setAlpha(0x40);
        canvas.drawRect(barLeft + barWidth / 2 - density, getPaddingTop(), barLeft + barWidth / 2 + density,
                getHeight() - getPaddingBottom(), paint);

        handle.set(barLeft, top, right, top + handleHeight);
        if (dragging) {
            paint.setColor(activeBaseColor);
            canvas.drawRoundRect(handle, radius, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(activeStrokeColor);
            canvas.drawRoundRect(handle, radius, radius, paint);
        } else {
            paint.setColor(inactiveColor);
            canvas.drawRoundRect(handle, radius, radius, paint);
        }

        if (dragging && indicator != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(16 * density);
            float pad = 8 * density;
            float textWidth = paint.measureText(indicator);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float cy = top + handleHeight / 2;
            RectF bubble = new RectF(barLeft - pad * 3 - textWidth, cy - (fm.descent - fm.ascent) / 2 - pad,
                    barLeft - pad, cy + (fm.descent - fm.ascent) / 2 + pad);
            paint.setColor(activeBaseColor);
            canvas.drawRoundRect(bubble, radius, radius, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(indicator, bubble.left + pad, cy - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
