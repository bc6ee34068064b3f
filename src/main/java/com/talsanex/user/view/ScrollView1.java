/*
 * A ScrollView that takes over a drag only when its scroll is mostly vertical, leaving horizontal
 * swipes to children; the gesture callback and the interception hook share the canScroll latch.
 */
package com.talsanex.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Custom ScrollView. Detect vertical scroll event.
 */
public class ScrollView1 extends ScrollView {

    View.OnTouchListener mGestureListener;

    private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            // Once one move is mostly horizontal, the latch stays false for the rest of the
            // gesture. For example, distanceX 12 and distanceY 5 latches false.
            if (canScroll) {
                if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                    canScroll = true;
                } else {
                    canScroll = false;
                }
            }
            return canScroll;
        }
    }

    /**
     * 是否可以滚动，默认是可以
     */
    private boolean canScroll = true;

    public ScrollView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Lifting the finger ends the gesture, so the latch reopens for the next one.
        if(ev.getAction()==MotionEvent.ACTION_UP){
            canScroll=true;
        }
        // Short-circuit: the detector sees only the events that the ScrollView itself would
        // intercept.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);

    }
}
