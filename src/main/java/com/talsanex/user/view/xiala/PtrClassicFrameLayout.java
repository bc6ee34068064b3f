/*
 * Builds its own header in the constructor: a small spinner beside two text rows. It installs that
 * header with setHeaderView and registers itself as a UI handler, so the frame's state changes
 * drive the header. Prepare resets the header and shows the relative time of the last completed
 * refresh, complete records that time, and position changes swap the hint text when a drag crosses
 * the refresh offset.
 */
package com.talsanex.user.view.xiala;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsanex.user.view.xiala.indicator.PtrIndicator;

/**
 * PtrFrameLayout with the classic header in place: a spinner while refreshing, a hint line and the
 * time of the last refresh.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout implements PtrUIHandler {

    private final TextView title, lastUpdate;
    private final ProgressBar progress;
    private boolean showLastUpdate;
    /**
     * Set at each completed refresh; it stays zero until the first one, which keeps the
     * last-update row hidden.
     */
    private long lastUpdateTime;

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        header.setPadding(0, pad, 0, pad);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        header.addView(progress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(pad, 0, 0, 0);
        title = new TextView(context);
        title.setTextColor(0xff666666);
        lastUpdate = new TextView(context);
        lastUpdate.setTextColor(0xff999999);
        lastUpdate.setTextSize(12);
        lastUpdate.setVisibility(GONE);
        texts.addView(title);
        texts.addView(lastUpdate);
        header.addView(texts);
        title.setText("下拉刷新");
        setHeaderView(header);
        addPtrUIHandler(this);
    }

    /** Makes the header show when the content of this object was last refreshed. */
    public void setLastUpdateTimeRelateObject(Object object) {
        // Only whether the object is null matters; the object itself is not stored.
        showLastUpdate = object != null;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progress.setVisibility(GONE);
        title.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Prepare starts from the reset state, so a header still showing the completed text is
        // cleared before a new pull.
        onUIReset(frame);
        if (showLastUpdate && lastUpdateTime > 0) {
            lastUpdate.setText("上次更新: " + DateUtils.getRelativeTimeSpanString(lastUpdateTime));
            lastUpdate.setVisibility(VISIBLE);
        } else {
            lastUpdate.setVisibility(GONE);
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progress.setVisibility(VISIBLE);
        title.setText("正在刷新...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        progress.setVisibility(GONE);
        title.setText("刷新完成");
        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Only a finger drag before refreshing updates the hint. In pull-to-refresh mode the drag
        // itself starts the refresh, so there is no release hint to show.
        if (!isUnderTouch || status != PTR_STATUS_PREPARE || isPullToRefresh()) {
            return;
        }
        int offset = indicator.getOffsetToRefresh();
        boolean over = indicator.getCurrentPosY() >= offset;
        // The text changes only when the offset is crossed between the last and current position.
        // For example, with offset 120, last 110 and current 125, it switches to the release hint.
        if (over != indicator.getLastPosY() >= offset) {
            title.setText(over ? "松开刷新" : "下拉刷新");
        }
    }
}
