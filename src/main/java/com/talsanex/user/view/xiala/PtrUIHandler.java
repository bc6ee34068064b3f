package com.talsanex.user.view.xiala;

import com.talsanex.user.view.xiala.indicator.PtrIndicator;

public interface PtrUIHandler {

    /**
     * When the content view has reached top and refresh has been completed, view will be reset.
     *
     */
    public void onUIReset(PtrFrameLayout frame);

    /**
     * prepare for loading
     *
     */
    public void onUIRefreshPrepare(PtrFrameLayout frame);

    /**
     * perform refreshing UI
     *
     */
    public void onUIRefreshBegin(PtrFrameLayout frame);

    /**
     * perform UI after refresh
     */
    public void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * When the value of offset Y changed
     */
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
