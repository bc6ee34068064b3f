/*
 * Shows the given items as one wheel of their String.valueOf text. On confirm it reports the
 * chosen index as the first listener argument, with zeros for the other two. The setters only
 * store state that createContent reads, so they take effect on the next show().
 */
package com.talsanex.user.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;

/** Picks one item of a list on a wheel; reports its index as options1. */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private ArrayList<T> items = new ArrayList<T>();
    private boolean cyclic;
    private int selected;
    private NumberPicker picker;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
    }

    public void setPicker(ArrayList<T> items) {
        this.items = items;
    }

    /** Only the first wheel exists here: cyclic1 applies. */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        cyclic = cyclic1;
    }

    public void setSelectOptions(int option1) {
        selected = option1;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createContent() {
        // The array has at least one slot, so an empty list still builds a wheel holding a single
        // blank entry.
        String[] names = new String[Math.max(1, items.size())];
        names[0] = "";
        for (int i = 0; i < items.size(); i++) {
            names[i] = String.valueOf(items.get(i));
        }
        // A selected index past the end of the list is clamped by wheel to the last item.
        picker = wheel(0, names.length - 1, selected, cyclic);
        picker.setDisplayedValues(names);
        return picker;
    }

    @Override
    protected void onSubmit() {
        // Nothing is reported for an empty list, where the only entry is the blank one.
        if (listener != null && !items.isEmpty()) {
            listener.onOptionsSelect(picker.getValue(), 0, 0);
        }
    }
}
