/*
 * Builds and shows a dialog anchored to the bottom of the screen. A bar with cancel, title and
 * confirm texts sits above whatever view the subclass returns from createContent. Each show()
 * creates a new Dialog and asks for fresh content, so a subclass keeps its wheel references from
 * the latest createContent call and reads them in onSubmit. Confirm runs onSubmit and then
 * dismisses, while cancel only dismisses. The wheel helper gives subclasses NumberPickers whose
 * start value is clamped to their range.
 */
package com.talsanex.user.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/** A bottom dialog with a bar (取消, title, 确定) above the picker content a subclass builds. */
public abstract class BasePickerView {

    protected final Context context;
    private String title = "";

    protected BasePickerView(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        // A null title is stored as empty, so barText never gets null.
        this.title = title == null ? "" : title;
    }

    /** The wheels, built afresh for each show(). */
    protected abstract View createContent();

    /** Called on 确定, before the dialog closes. */
    protected abstract void onSubmit();

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xfff5f5f5);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText("取消");
        TextView name = barText(title);
        TextView submit = barText("确定");
        name.setTextColor(0xff000000);
        bar.addView(cancel);
        // Zero width with weight 1 lets the title take all the space left between the two buttons,
        // which pushes 确定 to the right edge.
        bar.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        root.addView(createContent());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSubmit runs before dismiss, so the subclass reads its wheel values while the
                // dialog is still showing.
                onSubmit();
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        // The window is configured after setContentView: white background, full screen width,
        // content height, anchored to the bottom.
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView barText(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(17);
        tv.setTextColor(0xff057dff);
        tv.setGravity(Gravity.CENTER);
        // 14 dp converted to pixels, truncated; for example, density 2 gives 28 px of padding on
        // each side.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /** A wheel of min..max starting at value, kept from showing the keyboard. */
    protected NumberPicker wheel(int min, int max, int value, boolean cyclic) {
        NumberPicker p = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        p.setMinValue(min);
        p.setMaxValue(max);
        // Clamping keeps an out-of-range start valid: wheel(0, 4, 9, ...) starts at 4 and wheel(0,
        // 4, -2, ...) starts at 0.
        p.setValue(Math.max(min, Math.min(max, value)));
        p.setWrapSelectorWheel(cyclic);
        return p;
    }
}
