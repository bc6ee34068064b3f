package com.talsanex.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Vertical layout around one list/grid/scroll child: pulling down at the top asks for a refresh,
 * pulling up at the end asks for more. The drag scrolls this layout; the hint is drawn in the strip
 * it uncovers above or below the child.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private static final int HEADER = 1, FOOTER = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int barHeight, touchSlop;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private float downY;
    private int pulling;      // HEADER or FOOTER while dragging, 0 otherwise
    private boolean refreshing;
    private String hint;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        barHeight = (int) (50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setColor(0xff888888);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
        headerListener = l;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
        footerListener = l;
    }

    public void onHeaderRefreshComplete() {
        reset();
    }

    public void onFooterRefreshComplete() {
        reset();
    }

    private void reset() {
        refreshing = false;
        pulling = 0;
        scrollTo(0, 0);
    }

    /** Whether the shown child is scrolled to its top (up) or its end. */
    private boolean atEdge(boolean up) {
        View content = getChildAt(0);
        for (int i = getChildCount() - 1; i >= 0; i--) {
            content = getChildAt(i).getVisibility() == VISIBLE ? getChildAt(i) : content;
        }
        if (content instanceof AbsListView) {
            AbsListView l = (AbsListView) content;
            int n = l.getChildCount();
            return n == 0 || (up ? l.getFirstVisiblePosition() == 0 && l.getChildAt(0).getTop() >= l.getPaddingTop()
                    : l.getLastVisiblePosition() == l.getCount() - 1
                    && l.getChildAt(n - 1).getBottom() <= l.getHeight() - l.getPaddingBottom());
        }
        return content == null || !content.canScrollVertically(up ? -1 : 1);
    }

    /** Starts a pull once the finger has moved past the slop in a direction that can pull. */
    private void detect(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (dy > touchSlop && headerListener != null && atEdge(true)) {
            pulling = HEADER;
        } else if (dy < -touchSlop && footerListener != null && atEdge(false)) {
            pulling = FOOTER;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            detect(ev);
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return true;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Reached when no child took the touch (e.g. an empty list).
            downY = ev.getY();
            pulling = 0;
            return true;
        }
        if (pulling == 0 && action == MotionEvent.ACTION_MOVE) {
            detect(ev);
        }
        if (pulling == 0) {
            return true;
        }
        // Half of the finger's travel, at most twice the bar height.
        int offset = (int) ((ev.getY() - downY) / 2);
        offset = pulling == HEADER ? Math.max(0, Math.min(offset, 2 * barHeight))
                : Math.min(0, Math.max(offset, -2 * barHeight));
        boolean ready = Math.abs(offset) >= barHeight;
        if (action == MotionEvent.ACTION_MOVE) {
            if (pulling == HEADER) {
                hint = ready ? "松开刷新" : "下拉刷新";
            } else {
                hint = ready ? "松开加载更多" : "上拉加载更多";
            }
            scrollTo(0, -offset);
        } else if (action == MotionEvent.ACTION_UP && ready) {
            refreshing = true;
            if (pulling == HEADER) {
                hint = "正在刷新...";
                scrollTo(0, -barHeight);
                headerListener.onHeaderRefresh(this);
            } else {
                hint = "正在加载...";
                scrollTo(0, barHeight);
                footerListener.onFooterRefresh(this);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            reset();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int sy = getScrollY();
        if (sy != 0 && hint != null) {
            // Middle of the uncovered strip: [sy, 0] above the child or [h, h + sy] below it.
            float y = (sy < 0 ? 0 : getHeight()) + sy / 2f - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(hint, getWidth() / 2f, y, paint);
        }
    }
}
