package com.talsanex.user.view.xiala;

import android.view.View;
import android.widget.AbsListView;

/** The usual PtrHandler check: a pull is allowed whenever the content is scrolled to its top. */
public class PtrDefaultHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        if (content instanceof AbsListView) {
            AbsListView l = (AbsListView) content;
            return l.getChildCount() == 0
                    || l.getFirstVisiblePosition() == 0 && l.getChildAt(0).getTop() >= l.getPaddingTop();
        }
        return content != null && !content.canScrollVertically(-1);
    }
}
