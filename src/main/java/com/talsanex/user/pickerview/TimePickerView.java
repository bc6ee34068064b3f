/*
 * Shows five wheels for year, month, day, hour and minute, each followed by its unit label, seeded
 * from the stored Calendar. The year wheel is limited to the range from setRange and does not
 * wrap; the other wheels wrap. Changing the year or month recomputes the last valid day. On
 * confirm the wheel values are written back into the Calendar with seconds and milliseconds
 * zeroed, and the resulting Date goes to the listener. The type argument is not stored.
 */
package com.talsanex.user.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/** Picks a date and time (year, month, day, hour, minute wheels) within a range of years. */
public class TimePickerView extends BasePickerView {

    /** ALL: date and time. */
    public enum Type {
        ALL
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private static final String[] UNITS = {"年", "月", "日", "时", "分"};

    private final Calendar time = Calendar.getInstance();
    /**
     * These are the default year bounds when setRange is not called before show().
     */
    private int startYear = 1900, endYear = 2100;
    private final NumberPicker[] wheels = new NumberPicker[5];
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setTime(Date date) {
        time.setTime(date == null ? new Date() : date);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createContent() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        int[] min = {startYear, 1, 1, 0, 0};
        // The day wheel first ends at the length of the stored month, for example 29 for a stored
        // February in a leap year.
        int[] max = {endYear, 12, time.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59};
        // Calendar months are 0-based, so 1 is added to match the 1..12 wheel.
        int[] value = {time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1,
                time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)};
        for (int i = 0; i < 5; i++) {
            // The condition i > 0 makes every wheel except the year wrap around.
            wheels[i] = wheel(min[i], max[i], value[i], i > 0);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView unit = new TextView(context);
            unit.setText(UNITS[i]);
            row.addView(unit);
        }
        // The last day follows the chosen year and month.
        NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                // clear() drops the current time fields, so only the year, the month and day 1
                // decide which month's length is read.
                c.clear();
                c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
                // If the day wheel is past the new maximum, NumberPicker lowers its value; for
                // example, day 31 with the month changed to a 30-day month becomes 30.
                wheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        wheels[0].setOnValueChangedListener(days);
        wheels[1].setOnValueChangedListener(days);
        return row;
    }

    @Override
    protected void onSubmit() {
        // The month goes back to 0-based and seconds are set to 0.
        time.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                wheels[3].getValue(), wheels[4].getValue(), 0);
        time.set(Calendar.MILLISECOND, 0);
        if (listener != null) {
            listener.onTimeSelect(time.getTime());
        }
    }
}
