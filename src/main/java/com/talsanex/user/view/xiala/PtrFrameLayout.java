/*
 * Places the header directly above the content and moves both by the same offset, which is held in
 * the PtrIndicator while a finger drags or an animator runs. A downward move past the touch slop
 * becomes a drag only when the PtrHandler allows it. moveTo shifts the children and moves status
 * from INIT to PREPARE. release either starts LOADING or animates back, and refreshComplete sets
 * COMPLETE and closes the header. checkReset returns status to INIT whenever the offset reaches 0
 * from PREPARE or COMPLETE. UI handlers are notified in the order they were added.
 */
package com.talsanex.user.view.xiala;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.talsanex.user.view.xiala.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh frame holding a header and one content view. Dragging the content down (when the
 * PtrHandler allows it) uncovers the header; past the refresh offset a release (or, in pull-to-refresh
 * mode, the drag itself) starts the refresh, which refreshComplete() ends.
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Status cycles INIT, PREPARE, LOADING, COMPLETE and back to INIT; a pull released before the
     * offset goes straight from PREPARE to INIT.
     */
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private final PtrIndicator indicator = new PtrIndicator();
    private final List<PtrUIHandler> uiHandlers = new ArrayList<PtrUIHandler>();
    private final int touchSlop;
    private PtrHandler ptrHandler;
    private View header;
    /**
     * The drag distance is divided by resistance, and the refresh offset is the header height
     * times ratioToRefresh.
     */
    private float resistance = 1.7f, ratioToRefresh = 1.2f;
    /**
     * Durations are in milliseconds: the first is for animations after release, the second for
     * closing after refreshComplete.
     */
    private int durationToClose = 200, durationToCloseHeader = 1000;
    private boolean pullToRefresh, keepHeaderWhenRefresh = true;
    private byte status = PTR_STATUS_INIT;
    private float downY;
    private boolean dragging;
    /**
     * At most one animation runs at a time; animateTo and a new drag both cancel the previous one.
     */
    private ValueAnimator animator;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View view) {
        header = view;
        // The header is added as an ordinary child alongside the content, so content() has to skip
        // it by identity.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        uiHandlers.add(handler);
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        ratioToRefresh = ratio;
        requestLayout();
    }

    public void setDurationToClose(int duration) {
        durationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        durationToCloseHeader = duration;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public boolean isPullToRefresh() {
        return pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    /** The first child that is not the header. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int headerHeight() {
        return header == null ? 0 : header.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        measureChildren(widthSpec, heightSpec);
        // Recomputed on every measure from the header's measured height: a 100 px header with
        // ratio 1.2 needs 120 px of offset to refresh.
        indicator.setOffsetToRefresh((int) (headerHeight() * ratioToRefresh));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout uses the current offset, so a relayout during a pull keeps header and content
        // where moveTo put them.
        int y = indicator.getCurrentPosY();
        if (header != null) {
            // The header's bottom sits at the offset: fully hidden above the frame at 0, fully
            // shown at its own height.
            header.layout(0, y - headerHeight(), r - l, y);
        }
        View content = content();
        if (content != null) {
            content.layout(0, y, r - l, y + content.getMeasuredHeight());
        }
    }

    private void detect(MotionEvent ev) {
        View content = content();
        // A drag starts only on a downward move past the slop, with both content and handler set,
        // while status is INIT or PREPARE, and only if the handler agrees; an upward move never
        // counts.
        dragging = ev.getY() - downY > touchSlop && content != null && ptrHandler != null
                && (status == PTR_STATUS_INIT || status == PTR_STATUS_PREPARE)
                && ptrHandler.checkCanDoRefresh(this, content, header);
        if (dragging && animator != null) {
            animator.cancel();   // the finger takes over from a closing header
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            // Each gesture starts undragged. Once dragging is returned as true, the parent takes
            // the remaining move events from the content.
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            detect(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the content took no touch (e.g. an empty list).
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    detect(ev);
                }
                if (dragging) {
                    // The offset is the finger distance divided by resistance, clamped at 0: a 170
                    // px pull with resistance 1.7 gives 100 px. Moving back above downY closes the
                    // header to 0 but keeps the drag going.
                    moveTo(Math.max(0, (int) ((ev.getY() - downY) / resistance)), true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                break;
        }
        // Always consuming the event keeps move events arriving after a down that no child took.
        return true;
    }

    private void release() {
        // A release at or past the offset starts the refresh; in pull-to-refresh mode status may
        // already be LOADING from moveTo.
        if (status == PTR_STATUS_PREPARE && indicator.isOverOffsetToRefresh()) {
            startRefresh();
        }
        if (status == PTR_STATUS_LOADING) {
            // While loading, the header stays open at its full height, or closes if
            // keepHeaderWhenRefresh is false; otherwise the content returns to 0.
            animateTo(keepHeaderWhenRefresh ? headerHeight() : 0, durationToClose);
        } else {
            animateTo(0, durationToClose);
        }
    }

    private void startRefresh() {
        status = PTR_STATUS_LOADING;
        for (PtrUIHandler h : uiHandlers) {
            h.onUIRefreshBegin(this);
        }
        ptrHandler.onRefreshBegin(this);
    }

    /** Ends a refresh: the header reports completion and closes. */
    public void refreshComplete() {
        // Ignored unless a refresh is loading, so duplicate or early calls do nothing.
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        for (PtrUIHandler h : uiHandlers) {
            h.onUIRefreshComplete(this);
        }
        animateTo(0, durationToCloseHeader);
    }

    private void animateTo(int target, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        // Already at the target, so no animator is created, but reset still runs so status can
        // return to INIT.
        if (indicator.getCurrentPosY() == target) {
            checkReset();
            return;
        }
        animator = ValueAnimator.ofInt(indicator.getCurrentPosY(), target).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                // Animated moves pass underTouch false, so they can neither start a refresh nor
                // change the classic header's hint.
                moveTo((Integer) a.getAnimatedValue(), false);
            }
        });
        animator.start();
    }

    private void moveTo(int pos, boolean underTouch) {
        int delta = pos - indicator.getCurrentPosY();
        // With no change there are no callbacks: handlers only hear of real moves.
        if (delta == 0) {
            return;
        }
        indicator.setCurrentPos(pos);
        for (int i = 0; i < getChildCount(); i++) {
            // offsetTopAndBottom shifts the children by the delta without a layout pass; onLayout
            // later places them from the same stored offset.
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
        // The first move away from 0 announces prepare before the position callback, so handlers
        // already see PREPARE in that call.
        if (status == PTR_STATUS_INIT && pos > 0) {
            status = PTR_STATUS_PREPARE;
            for (PtrUIHandler h : uiHandlers) {
                h.onUIRefreshPrepare(this);
            }
        }
        for (PtrUIHandler h : uiHandlers) {
            h.onUIPositionChange(this, underTouch, status, indicator);
        }
        // In pull-to-refresh mode, loading starts as soon as the finger crosses the offset,
        // without waiting for release.
        if (underTouch && pullToRefresh && status == PTR_STATUS_PREPARE && indicator.isOverOffsetToRefresh()) {
            startRefresh();
        }
        // Runs after every move, so an animation that reaches 0 also resets status.
        checkReset();
    }

    /** Back at the top after a completed or abandoned pull: ready for the next one. */
    private void checkReset() {
        if (indicator.getCurrentPosY() == 0 && (status == PTR_STATUS_PREPARE || status == PTR_STATUS_COMPLETE)) {
            status = PTR_STATUS_INIT;
            for (PtrUIHandler h : uiHandlers) {
                h.onUIReset(this);
            }
        }
    }
}
