package com.talsanex.user.view.xiala.indicator;

/**
 * Where the content of a PtrFrameLayout is: its current and previous offset from the top, and the
 * offset at which a release starts a refresh.
 */
public class PtrIndicator {

    private int currentPos, lastPos, offsetToRefresh;

    public int getCurrentPosY() {
        return currentPos;
    }

    public int getLastPosY() {
        return lastPos;
    }

    public int getOffsetToRefresh() {
        return offsetToRefresh;
    }

    public void setOffsetToRefresh(int offset) {
        offsetToRefresh = offset;
    }

    public void setCurrentPos(int pos) {
        lastPos = currentPos;
        currentPos = pos;
    }

    public boolean isOverOffsetToRefresh() {
        return currentPos >= offsetToRefresh;
    }
}
