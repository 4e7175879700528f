// Stand-in for Android-PickerView's TimePickerView: one wheel for each field that setType shows
// (year, month, day, hour, minute, second), starting at the current time; confirming reports the
// chosen date, with the fields not shown taken from the current time.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final Calendar start = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, boolean outSideCancelable,
                          int layoutRes, CustomListener customListener) {
        super(context, null, outSideCancelable, layoutRes, customListener);
        this.listener = listener;
        for (int i = 0; i < FIELDS.length; i++) {
            if (type == null || (i < type.length && type[i])) {
                pickers[i] = addWheel();
            }
        }
        range(0, START_YEAR, END_YEAR, start.get(Calendar.YEAR));
        range(1, 1, 12, start.get(Calendar.MONTH) + 1);
        range(2, 1, start.getActualMaximum(Calendar.DAY_OF_MONTH), start.get(Calendar.DAY_OF_MONTH));
        range(3, 0, 23, start.get(Calendar.HOUR_OF_DAY));
        range(4, 0, 59, start.get(Calendar.MINUTE));
        range(5, 0, 59, start.get(Calendar.SECOND));
        NumberPicker.OnValueChangeListener monthWatcher = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (pickers[2] != null) {
                    pickers[2].setMaxValue(selected().getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            }
        };
        if (pickers[0] != null) {
            pickers[0].setOnValueChangedListener(monthWatcher);
        }
        if (pickers[1] != null) {
            pickers[1].setOnValueChangedListener(monthWatcher);
        }
    }

    private void range(int index, int min, int max, int value) {
        NumberPicker picker = pickers[index];
        if (picker != null) {
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(value);
        }
    }

    /** The shown wheels' values over the start time; the day is kept within the chosen month. */
    private Calendar selected() {
        Calendar calendar = (Calendar) start.clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (pickers[0] != null) {
            calendar.set(Calendar.YEAR, pickers[0].getValue());
        }
        if (pickers[1] != null) {
            calendar.set(Calendar.MONTH, pickers[1].getValue() - 1);
        }
        int day = pickers[2] != null ? pickers[2].getValue() : start.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 3; i < FIELDS.length; i++) {
            if (pickers[i] != null) {
                calendar.set(FIELDS[i], pickers[i].getValue());
            }
        }
        return calendar;
    }

    @Override
    public void returnData() {
        if (listener != null) {
            listener.onTimeSelect(selected().getTime(), confirmView);
        }
    }
}
