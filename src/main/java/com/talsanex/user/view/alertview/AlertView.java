/*
 * Builds and shows a bottom-anchored dialog entirely from code. show() first reads the density
 * into dp. It then fills one white rounded block with the title, the message and the numbered
 * buttons, puts cancel in a second block, and opens the window with a slide-in animation.
 * Positions count the destructive entries first, then the others: with two destructive and three
 * others, the buttons report 0 and 1, then 2 to 4. An item tap dismisses the dialog before the
 * listener runs. The cancel button and the back key both go through the dialog's cancel listener.
 */
package com.talsanex.user.view.alertview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An action sheet (the one Style) shown in a Dialog at the bottom: title and message, the
 * destructive then the other buttons, numbered from 0, and a cancel button in its own block. The
 * chosen position, or CANCELPOSITION for cancel (also back / outside tap), goes to the
 * OnItemClickListener.
 */
public class AlertView {

    public enum Style {
        ActionSheet
    }

    /**
     * Button positions start at 0, so this value can never be mistaken for an item.
     */
    public static final int CANCELPOSITION = -1;

    private final String title, msg, cancel;
    private final String[] destructive, others;
    private final Context context;
    private final OnItemClickListener listener;
    /**
     * Set at the start of show(), before any view is sized; block(), add() and label() all scale
     * their sizes by it.
     */
    private float dp;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        // Null arrays become empty, so the loops in show() need no null checks.
        this.destructive = destructive == null ? new String[0] : destructive;
        this.others = others == null ? new String[0] : others;
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        dp = context.getResources().getDisplayMetrics().density;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The 10dp padding around both blocks is 20 px at density 2.
        int pad = (int) (10 * dp);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout box = block(root);
        if (title != null) {
            // Title and message rows are plain labels with no click listener, so only buttons ever
            // report a position.
            add(box, label(title, 0xff8f8f8f, 15, 44));
        }
        if (msg != null) {
            add(box, label(msg, 0xff8f8f8f, 13, 36));
        }
        // One counter runs across both loops, which keeps positions contiguous and gives
        // destructive buttons the lowest numbers.
        int position = 0;
        for (String s : destructive) {
            add(box, button(dialog, s, 0xffff3b30, position++));
        }
        for (String s : others) {
            add(box, button(dialog, s, 0xff007aff, position++));
        }
        if (cancel != null) {
            TextView tv = button(dialog, cancel, 0xff007aff, CANCELPOSITION);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            // root already has a child here, so this second block gets an 8dp top margin that sets
            // cancel apart from the rest.
            add(block(root), tv);
        }
        dialog.setContentView(root);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onItemClick(AlertView.this, CANCELPOSITION);
                }
            }
        });
        Window window = dialog.getWindow();
        // A transparent window background lets the rounded white blocks and the root padding show
        // as margins, with no default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        root.startAnimation(AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    /** A white rounded group of rows, added to root. */
    private LinearLayout block(LinearLayout root) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * dp);
        box.setBackgroundDrawable(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only later blocks get the gap, so the first block sits directly inside root's padding.
        if (root.getChildCount() > 0) {
            lp.topMargin = (int) (8 * dp);
        }
        root.addView(box, lp);
        return box;
    }

    /** Adds a row, with a thin divider above all but the first. */
    private void add(LinearLayout box, View row) {
        if (box.getChildCount() > 0) {
            View line = new View(context);
            line.setBackgroundColor(0xffdddddd);
            // The divider is half a dp but at least one pixel: at density 1.5, dp / 2 truncates to
            // 0 and max lifts it to 1.
            box.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, (int) (dp / 2)));
        }
        box.addView(row);
    }

    private TextView label(String text, int color, int sp, int heightDp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(sp);
        tv.setGravity(Gravity.CENTER);
        // This is a minimum height, not a fixed one, so a long message wraps and grows its row.
        tv.setMinHeight((int) (heightDp * dp));
        return tv;
    }

    private TextView button(final Dialog dialog, String text, int color, final int position) {
        TextView tv = label(text, color, 18, 52);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through dialog.cancel(), so the listener hears about it once, from
                // the OnCancelListener in show().
                if (position == CANCELPOSITION) {
                    dialog.cancel();
                    return;
                }
                // Dismissing does not fire the cancel listener, so an item tap reports only its
                // own position.
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(AlertView.this, position);
                }
            }
        });
        return tv;
    }
}
